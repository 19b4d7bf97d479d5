/*
 * Drives the contextual action mode that a long click starts. Creating the mode raises the
 * fragment's flag and wires up a share provider. Destroying it unchecks the rows, queues a reset
 * of the list's choice mode, and clears the fragment's mode reference and flag. The fragment,
 * ItemLongClickListener and ShareTargetListener all read and write the same actionMode and
 * actionModeEnabled fields, so a new mode can start only after onDestroyActionMode has set them
 * back to null.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;

/**
* Callback for contextual actions mode.
*/
final class ActionModeCallback implements ActionMode.Callback
{
    final CustomizeActionFragment fragment;

    ActionModeCallback(CustomizeActionFragment customizeActionFragment)
    {
        this.fragment = customizeActionFragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu)
    {
        this.fragment.actionModeEnabled = true;

        // Inflate a menu resource providing context menu items
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.commons_customize_context_menu, menu);

        final MenuItem itemDelete = menu.findItem(R.id.optMenuDelete);
        // This mode offers only sharing, so the delete entry from the shared menu resource stays
        // hidden.
        itemDelete.setVisible(false);

        // Locate MenuItem with ShareActionProvider
        MenuItem sendItem = menu.findItem(R.id.optMenuShare);

        // Fetch the ShareActionProvider
        final ShareActionProvider sap = (ShareActionProvider) MenuItemCompat.getActionProvider(sendItem);
        sap.setShareIntent(BackupWriter.createShareIntent(this.fragment.getActivity()));

        // When a share target is picked, this listener writes the backup of the checked actions.
        sap.setOnShareTargetSelectedListener(new ShareTargetListener(this));

        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
    {
        return false; // Return false if nothing is done
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
    {
        // Returning false leaves the click unhandled here, because sharing runs through the
        // provider instead.
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode)
    {
        final ListView listView = this.fragment.getListView();
        // hack to reset all views checked state
        listView.clearChoices();
        for (int i = 0; i < listView.getChildCount(); i++)
        {
            listView.setItemChecked(i, false);
        }

        // Reset the choice mode after the list has processed the cleared choices.
        listView.post(new ClearChoiceRunnable(this, listView));

        this.fragment.actionMode = null;
        this.fragment.actionModeEnabled = false;
    }
}

/*
 * Drives the contextual action mode for multi-selecting app aliases. Starting the mode sets the
 * fragment's flag and wires up the share and delete items. Delete asks for confirmation before a
 * listener removes the checked rows. Ending the mode clears every check and returns the list to
 * no-choice mode. The fragment's actionMode and actionModeEnabled fields are shared with the
 * long-click, delete and share listeners.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class AppAliasActionModeCallback implements ActionMode.Callback {

    final AppAliasListFragment fragment;

    AppAliasActionModeCallback(AppAliasListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Set here so the flag, which the fragment saves, matches a running mode, and
        // onViewCreated can restart the mode after recreation.
        fragment.actionModeEnabled = true;
        mode.getMenuInflater().inflate(R.menu.commons_customize_context_menu, menu);

        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                menu.findItem(R.id.optMenuShare)
        );
        // The share intent is built once, when the mode starts; the listener writes the backup of
        // the checked rows only when a target is picked.
        shareActionProvider.setShareIntent(BackupWriter.createShareIntent(fragment.getActivity()));
        shareActionProvider.setOnShareTargetSelectedListener(new AppAliasShareListener(this));
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was left unchanged.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        // Only delete is handled here, since the share item is driven by its action provider; any
        // other item returns false.
        if (item.getItemId() == R.id.optMenuDelete) {
            AndroidUtils.createConfirmDialog(
                    (Context) fragment.getActivity(),
                    fragment.getString(R.string.title_warning),
                    fragment.getString(R.string.message_customize_remove_selected_items),
                    new AppAliasDeleteListener(this), (DialogInterface.OnClickListener) null
            );
            result = true;
        }
        return result;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        ListView listView = fragment.getListView();
        listView.clearChoices();

        // Fix to uncheck all previous selected items
        for (int i = 0; i < listView.getChildCount(); i++) {
            listView.setItemChecked(i, false);
        }
        // Posted so the switch to no-choice mode runs on a later pass of the UI thread, after the
        // unchecks above. Clearing the fields afterwards lets the next long press start a fresh
        // mode.
        listView.post(new AppAliasChoiceResetTask(this, listView));

        fragment.actionMode = null;
        fragment.actionModeEnabled = false;
    }

}

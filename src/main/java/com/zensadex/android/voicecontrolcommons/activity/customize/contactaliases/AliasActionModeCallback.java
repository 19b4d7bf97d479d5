/*
 * Drives the contextual action bar for the alias list. On creation it sets the fragment's
 * action-mode flag and wires a share entry and a delete entry. On teardown it clears the list's
 * selection and the fragment's action-mode state. Share and delete work goes to
 * ShareTargetListener and ConfirmDeleteListener, which read the checked rows from the fragment's
 * list and call back into it through the fragment field.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class AliasActionModeCallback implements ActionMode.Callback {
    final AliasListFragment fragment;

    AliasActionModeCallback(final AliasListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Set before the menu is built, because the fragment saves this flag and restarts the
        // action mode from it when its view is recreated.
        this.fragment.actionModeEnabled = true;
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.commons_customize_context_menu, menu);

        final ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu
                .findItem(R.id.optMenuShare));
        // The share intent is built once per action mode, before any target is picked;
        // ShareTargetListener writes the backup of whatever rows are checked at pick time.
        final Intent shareIntent = BackupWriter.createShareIntent(fragment.getActivity());
        shareProvider.setShareIntent(shareIntent);
        shareProvider
                .setOnShareTargetSelectedListener(new ShareTargetListener(
                        this));
        return true;
    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed, so nothing is refreshed
        // after creation.
        return false;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.optMenuDelete) {
            final Context context = this.fragment.getActivity();
            // Nothing is deleted here; deletion happens only in ConfirmDeleteListener once the
            // user confirms, and returning true marks the click as handled.
            AndroidUtils.createConfirmDialog(context,
                    this.fragment.getString(R.string.title_warning),
                    this.fragment
                            .getString(R.string.message_customize_remove_selected_items),
                    new ConfirmDeleteListener(this), (DialogInterface.OnClickListener) null);
            return true;
        }
        return false;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        final ListView view = fragment.getListView();
        view.clearChoices();
        for(int i=0; i<view.getChildCount(); ++i) {
            view.setItemChecked(i, false);
        }
        // The switch back to no-choice mode is posted to the UI thread's queue, so it runs after
        // this callback returns rather than during teardown.
        view.post(new ClearChoiceModeRunnable(this, view));
        this.fragment.actionMode = null;
        this.fragment.actionModeEnabled = false;
    }
}

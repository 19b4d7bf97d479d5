/*
 * Drives the contextual action mode of the custom command list. Creating the mode marks the
 * fragment as in action mode and wires up a share provider and a delete item. Destroying it
 * unchecks the rows, posts ClearChoicesRunnable to switch choice mode off, and clears the
 * fragment's actionMode and inActionMode. CommandLongClickListener and the fragment read that same
 * state to decide how a tap behaves.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.ShareActionProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class CommandActionModeCallback implements ActionMode.Callback {

	final CustomCommandListFragment fragment;

	CommandActionModeCallback(CustomCommandListFragment customcommandlistfragment) {
		fragment = customcommandlistfragment;
	}

	public final boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
		// This is set first so that onViewCreated can restart the mode if the view is recreated.
		fragment.inActionMode = true;
		actionmode.getMenuInflater().inflate(com.zensadex.android.voicecontrol.R.menu.commons_customize_context_menu, menu);
		ShareActionProvider shareActionProvider = (ShareActionProvider) android.support.v4.view.MenuItemCompat
				.getActionProvider(menu.findItem(com.zensadex.android.voicecontrol.R.id.optMenuShare));
		// The share intent is built up front; ShareTargetListener writes the backup file when a
		// target is picked.
		shareActionProvider.setShareIntent(BackupWriter.createShareIntent(fragment.getActivity()));
		shareActionProvider.setOnShareTargetSelectedListener(new ShareTargetListener(this));
		return true;
	}

	public final boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
		// Returns false because the menu is not changed after it is created.
		return false;
	}

	public final boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
		boolean consumed = false;
		if (menuitem.getItemId() == com.zensadex.android.voicecontrol.R.id.optMenuDelete) {
			// Deletion runs only after confirmation, in DeleteConfirmListener; the cancel button
			// has no listener.
			AndroidUtils.createConfirmDialog((Context) fragment.getActivity(), fragment.getString(com.zensadex.android.voicecontrol.R.string.title_warning),
					fragment.getString(com.zensadex.android.voicecontrol.R.string.message_customize_remove_selected_items),
					new DeleteConfirmListener(this), (DialogInterface.OnClickListener) null);
			consumed = true;
		} 
		
		return consumed;
	}


	public final void onDestroyActionMode(ActionMode actionmode) {
		ListView listview = fragment.getListView();
		listview.clearChoices();
		for (int i = 0; i < listview.getChildCount(); i++) {
			listview.setItemChecked(i, false);
		}

		listview.post(new ClearChoicesRunnable(this, listview));
		fragment.actionMode = null;
		fragment.inActionMode = false;
	}
}

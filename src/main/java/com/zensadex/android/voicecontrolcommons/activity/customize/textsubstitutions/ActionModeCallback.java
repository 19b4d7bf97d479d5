/*
 * Drives the contextual action bar used for multi-selection in the substitution list. Creating the
 * mode sets the fragment's actionModeEnabled flag and wires a share provider whose listener
 * exports the checked rows. The delete item opens a confirmation dialog whose positive listener
 * removes the checked rows. Destroying the mode unchecks the rows and resets the fragment's mode
 * fields, so the shared fragment state always reflects whether a mode is open.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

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

final class ActionModeCallback implements ActionMode.Callback {
	final SubstitutionListFragment fragment;

	ActionModeCallback(SubstitutionListFragment substitutionlistfragment) {
		fragment = substitutionlistfragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode actionmode, Menu menu) {
		// Set first so that the wrapper's state save records an open mode, which lets
		// onViewCreated restart it after recreation.
		fragment.actionModeEnabled = true;
		actionmode.getMenuInflater().inflate(R.menu.commons_customize_context_menu, menu);
		final ShareActionProvider sharedActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.optMenuShare));
		// The share provider gets its intent up front; the actual export of the checked rows
		// happens in ShareTargetListener once the user picks a target.
		sharedActionProvider.setShareIntent(BackupWriter.createShareIntent(fragment.getActivity()));
		sharedActionProvider.setOnShareTargetSelectedListener(new ShareTargetListener(this));
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode actionmode, Menu menu) {
		// Returning false tells the framework the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem) {
		boolean handled;
		if (menuitem.getItemId() == R.id.optMenuDelete) {
			// Rows are removed only by the positive button's listener; no listener is passed for
			// the other button.
			AndroidUtils.createConfirmDialog((Context) fragment.getActivity(), fragment.getString(R.string.title_warning), fragment.getString(R.string.message_customize_remove_selected_items),
					(DialogInterface.OnClickListener) new DeleteSelectedListener(this), (DialogInterface.OnClickListener) null);
			handled = true;
		} else {
			handled = false;
		}

		return handled;
	}

	@Override
	public void onDestroyActionMode(ActionMode actionmode) {
		final ListView list = fragment.getListView();
		list.clearChoices();
		for (int i = 0; i < list.getChildCount(); i++) {
			list.setItemChecked(i, false);
		}

		// The switch to no-choice mode is posted rather than done inline, so it runs after this
		// teardown has finished.
		list.post(new ClearChoicesRunnable(this, list));

		// Clearing actionMode lets a long press start a new mode and makes plain clicks open the
		// detail screen again.
		fragment.actionMode = null;
		fragment.actionModeEnabled = false;
	}

}

/*
 * Runs when the user confirms deleting the checked commands. For each checked row id it deletes
 * the replies, phrases and variables whose command_id matches, then deletes the command row
 * itself. It shows a toast if anything was selected and finishes the action mode, and
 * CommandActionModeCallback then clears the selection.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final CommandActionModeCallback parent;

	DeleteConfirmListener(CommandActionModeCallback customcommandlistfragment$actionmodecallback) {
		parent = customcommandlistfragment$actionmodecallback;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		CustomCommandListFragment customCommandListFragment = parent.fragment;
		ContentResolver contentResolver = customCommandListFragment.getActivity()
				.getContentResolver();
		// The ids are read before the mode is finished, because ending the mode clears the checked
		// rows.
		long checkedIds[] = customCommandListFragment.listView.getCheckedItemIds();
		// remove the dependent rows first, then the command itself
		for (long l : checkedIds) {
			String sCommandId = Long.toString(l);
			// For example, id 42 becomes the selection argument "42" for command_id = ?.
			String  arrayOfString[] = { sCommandId };
			contentResolver.delete(RepliesContract.getRepliesUri(customCommandListFragment.getActivity()), "command_id = ?", arrayOfString);
			contentResolver.delete(PhrasesContract.getPhrasesUri(customCommandListFragment.getActivity()), "command_id = ?", arrayOfString);
			contentResolver.delete(VariablesContract.getVariablesUri(customCommandListFragment.getActivity()), "command_id = ?", arrayOfString);
			contentResolver.delete(Uri.withAppendedPath(CommandsContract.getCommandsUri(customCommandListFragment.getActivity()), sCommandId), null, null);
		}
		// With no checked rows, no delete runs and no toast is shown, but the mode still ends.
		if (checkedIds.length > 0) {
			Toast.makeText(customCommandListFragment.getActivity(), com.zensadex.android.voicecontrol.R.string.message_customize_selected_items_removed,
					Toast.LENGTH_LONG).show();
		}
		// This is null when the mode has already ended.
		if (customCommandListFragment.actionMode != null) {
			customCommandListFragment.actionMode.finish();
		}
	}
}

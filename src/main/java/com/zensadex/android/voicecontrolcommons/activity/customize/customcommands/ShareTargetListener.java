/*
 * When a share target is picked, this exports the checked commands with BackupWriter to
 * BackupWriter.getBackupFile() and then ends the action mode. The share intent itself was built
 * earlier by BackupWriter.createShareIntent.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;

final class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {
	final CommandActionModeCallback parent;

	ShareTargetListener(CommandActionModeCallback customcommandlistfragment$actionmodecallback) {
		parent = customcommandlistfragment$actionmodecallback;
	}

	@Override
	public final boolean onShareTargetSelected(ShareActionProvider share, Intent intent) {
		
		boolean consumed = false;
		long[] checkedIds;
		// Builds one row URI per checked id; for example, ids {3, 7} give the commands URI with /3
		// and with /7 appended.
		Uri[] uris = new Uri [ (checkedIds = parent.fragment.listView.getCheckedItemIds()).length];
		for (int j = 0; j < checkedIds.length; j++) {
			uris[j] = ContentUris.withAppendedId(CommandsContract.getCommandsUri(parent.fragment.getActivity()), checkedIds[j]);
		}

		BackupWriter backupWriter = new BackupWriter(parent.fragment.getActivity(), uris);
		try {
			backupWriter.writeBackup(BackupWriter.getBackupFile());
		} catch (Exception e) {
			Toast.makeText(parent.fragment.getActivity(), R.string.error_customize_create_share, Toast.LENGTH_LONG).show();
			Log.e(CustomCommandListFragment.TAG, "Error occurred while exporting xml file", e);
			return true;
		}

		
		// Ending the mode also clears the selection.
		if (parent.fragment.actionMode != null) {
			parent.fragment.actionMode.finish();
		}

		return consumed;
	}


}

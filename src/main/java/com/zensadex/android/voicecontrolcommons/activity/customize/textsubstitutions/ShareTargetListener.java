/*
 * When a share target is chosen, it builds one content URI per checked row id and has BackupWriter
 * write those rows to the backup file. The action mode is then ended.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

final class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener {
	final ActionModeCallback callback;

	ShareTargetListener(ActionModeCallback actionmodecallback) {
		callback = actionmodecallback;
	}

	@Override
	public boolean onShareTargetSelected(ShareActionProvider shareactionprovider, Intent intent) {
		boolean handled = false;
		final long[] ids = callback.fragment.listView.getCheckedItemIds();
		final Uri[] uris = new Uri[ids.length];
		for (int i = 0; i < ids.length; i++) {
			// For example, id 5 becomes the substitutions content URI ending in /5.
			final Uri uri = ContentUris.withAppendedId(TextSubstitutionsContract.getContentUri(callback.fragment.getActivity()), ids[i]);
			uris[i] = uri;
		}

		final BackupWriter writer = new BackupWriter(callback.fragment.getActivity(), uris);
		try {
			writer.writeBackup(BackupWriter.getBackupFile());
		} catch (Exception e) {
			Toast.makeText(callback.fragment.getActivity(), R.string.error_customize_create_share, Toast.LENGTH_LONG).show();
			Log.e(SubstitutionListFragment.TAG, "Error occurred while exporting xml file", e);
			return true;
		}

		if (callback.fragment.actionMode != null) {
			callback.fragment.actionMode.finish();
		}

		return handled;
	}

}

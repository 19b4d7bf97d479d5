/*
 * Runs when a share target is chosen during the action mode. It builds content URIs for the
 * checked aliases, has BackupWriter write them to the backup file, and finishes the mode.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;

final class AppAliasShareListener implements ShareActionProvider.OnShareTargetSelectedListener {

    final AppAliasActionModeCallback callback;

    AppAliasShareListener(AppAliasActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        boolean result = false;
        long[] checked = callback.fragment.listView.getCheckedItemIds();
        Uri[] uris = new Uri[checked.length];
        for (int i = 0; i < checked.length; i++) {
            // Each URI is the alias content URI with the row id appended; for example, id 5 gives
            // the base URI plus "/5".
            uris[i] = ContentUris.withAppendedId(AppAliasUris.getContentUri(callback.fragment.getActivity()), checked[i]);
        }
        BackupWriter writer = new BackupWriter(callback.fragment.getActivity(), uris);
        try {
            writer.writeBackup(BackupWriter.getBackupFile());
        } catch (Exception e) {
            Toast.makeText(
                    callback.fragment.getActivity(),
                    R.string.error_customize_create_share,
                    Toast.LENGTH_LONG
            ).show();
            Log.e(AppAliasListFragment.TAG, "Error occurred while exporting xml file", e);
            return true;
        }
        // Only reached after a successful write; finishing the mode clears the selection.
        if (callback.fragment.actionMode != null) {
            callback.fragment.actionMode.finish();
        }
        return result;
    }

}

/*
 * Writes a fresh backup to BackupWriter's backup file at the moment the user picks a share target
 * in CustomizeActivity's share menu. On failure it shows an error toast and logs under the
 * activity's tag.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.content.Intent;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;

final class ShareTargetSelectedListener implements ShareActionProvider.OnShareTargetSelectedListener {
    final CustomizeActivity activity;

    ShareTargetSelectedListener(CustomizeActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onShareTargetSelected(ShareActionProvider provider, Intent intent) {
        // Starts true and becomes false only after writeBackup returns, so any exception leaves
        // the returned value true.
        boolean abort = true;
        BackupWriter backupWriter = new BackupWriter(activity.getApplicationContext());
        try {
            backupWriter.writeBackup(BackupWriter.getBackupFile());
            abort = false;
        } catch (Exception e) {
            Toast.makeText(activity, R.string.error_customize_create_share,
                    Toast.LENGTH_LONG).show();
            Log.e(CustomizeActivity.logTag, "Error occurred while exporting xml file", e);
        }
        return abort;
    }
}

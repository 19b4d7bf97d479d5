/*
 * Confirmation handler that restores the customizations from the backup file chosen in
 * CustomizeActivity. onClick passes the file to BackupImporter and shows a success or failure
 * toast. Unlike the share import, the activity stays open afterwards.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupImporter;

import java.io.File;

final class RestoreBackupListener implements android.content.DialogInterface.OnClickListener {
    final CustomizeActivity activity;
    /**
     * Set once at construction; CustomizeActivity passes a file it has just checked exists.
     */
    final File file;

    RestoreBackupListener(CustomizeActivity customizeActivity, File file) {
        super();
        activity = customizeActivity;
        this.file = file;
    }

    public final void onClick(DialogInterface dialog, int which) {
        BackupImporter importer = new BackupImporter(activity.getApplicationContext());

        try {
            // Any exception is caught, shown as a toast and logged; nothing is retried.
            importer.importFile(file);
            Toast.makeText(((Context) (activity)), R.string.message_customize_backup_restored,
                           Toast.LENGTH_LONG).show();

        } catch (Exception exception) {
            Toast.makeText(((Context) (activity)), R.string.error_customize_restore_backup,
                           Toast.LENGTH_LONG).show();
             Log.e("Exception", "Error occurred while reading xml file", exception);
        }
    }
}

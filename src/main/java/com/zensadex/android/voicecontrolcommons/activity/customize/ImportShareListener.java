/*
 * Confirmation handler that imports data passed to CustomizeActivity in its launch intent. onClick
 * opens the intent's data URI through the content resolver and hands the stream to BackupImporter.
 * It reports success or failure with a toast, closes the stream and then finishes the activity in
 * both cases.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupImporter;

import java.io.IOException;
import java.io.InputStream;

final class ImportShareListener implements android.content.DialogInterface.OnClickListener {
    final CustomizeActivity activity;

    ImportShareListener(CustomizeActivity customizeActivity) {
        super();
        activity = customizeActivity;
    }

    /**
     * The clicked button is not checked; CustomizeActivity sets this only as the positive
     * listener.
     */
    public final void onClick(DialogInterface dialog, int which) {
        InputStream is = null;

        BackupImporter importer = new BackupImporter(activity.getApplicationContext());
        // Any exception from opening the URI or importing it is caught below and reported as an
        // import error.
        try {
            is = ((InputStream) activity.getContentResolver().openInputStream(activity.getIntent().getData()));
            importer.importStream(is);
            Toast.makeText(((Context) (activity)), R.string.message_customize_share_imported,
                           Toast.LENGTH_LONG).show();
        } catch (Exception exception) {
            Toast.makeText(((Context) (activity)), R.string.error_customize_import_share,
                           Toast.LENGTH_LONG).show();
             Log.e("Exception", "Error occurred while reading xml file", exception);
        }
        finally {
            try {
                // The stream stays null if opening failed; a close error is ignored because the
                // result has already been reported.
                if (is != null)
                    is.close();
            } catch (IOException ignored) {

            }
        }

        // Finishing runs after success and failure alike, so the screen closes once the user has
        // answered the import prompt.
        activity.finish();
    }
}

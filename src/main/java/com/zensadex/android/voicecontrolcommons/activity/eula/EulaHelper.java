package com.zensadex.android.voicecontrolcommons.activity.eula;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;

import com.zensadex.android.voicecontrol.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A helper class for EULA handling.
 */
public final class EulaHelper {

    /**
     * Shows the EULA if the users have not already approved it. If the EULA is refused or the
     * dialog is cancelled, the Activity is finished. On acceptance, an Activity that is an
     * EulaAcceptedCallback is notified.
     *
     * @param activity to use to create the Dialog and to handle callbacks.
     * @return {@code true} when the EULA has been accepted.
     */
    public static boolean showEulaIfNeeded(Activity activity) {
        // Returns false whenever the dialog is shown, even if it is then accepted; acceptance
        // arrives through EulaAcceptedCallback.
        boolean accepted = false;
        SharedPreferences preferences = activity.getSharedPreferences("eula", Activity.MODE_PRIVATE);

        // EulaAcceptListener writes the same key; changing it here alone would show the EULA again
        // to everyone who accepted.
        if (!preferences.getBoolean("eula_2.accepted", false)) {
            // License not already accepted: show the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.eula_title);
            // Cancelling the dialog finishes the activity through EulaCancelListener.
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.eula_accept, new EulaAcceptListener(preferences, activity));
            builder.setNegativeButton(R.string.eula_refuse, new EulaRefuseListener(activity));
            builder.setOnCancelListener(new EulaCancelListener(activity));
            // The text is read on the calling thread before the dialog appears.
            builder.setMessage(readEulaText(activity));
            builder.create().show();
        } else {
            accepted = true;
        }

        return accepted;
    }

    /**
     * The EULA text from the file!
     */
    private static CharSequence readEulaText(Activity activity) {
        BufferedReader in = null;
        CharSequence eulaText;

        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
            String line;
            StringBuilder buffer = new StringBuilder();

            while ((line = in.readLine()) != null) {

                // readLine drops line endings, so each line gets '\n' again, including the last.
                buffer.append(line).append('\n');
            }

            eulaText = buffer;
        } catch (IOException e) {
            // A missing or unreadable EULA asset shows the dialog with an empty message.
            eulaText = "";
        } finally {
            // Runs on both paths; in is still null when opening the asset failed.
            closeQuietly(in);
        }

        return eulaText;
    }

    /**
     * Closes a {@code Closeable}, ignoring any {@code IOException}.
     *
     * @param closeable to close.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Ignore!
        }
    }
}

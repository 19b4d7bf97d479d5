/*
 * Positive-button handler for the EULA dialog: it records acceptance in the preferences it was
 * given, then notifies the activity if it implements EulaAcceptedCallback.
 */
package com.zensadex.android.voicecontrolcommons.activity.eula;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

/**
 * A dialog action listener for "accepted" actions.
 */
final class EulaAcceptListener implements DialogInterface.OnClickListener {

    private final SharedPreferences preferences;
    private final Activity activity;

    EulaAcceptListener(SharedPreferences preferences, Activity activity) {
        this.preferences = preferences;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The key must match the one EulaHelper reads, or the dialog will show again on the next
        // check.
        AndroidUtils.applyEditor(preferences.edit().putBoolean("eula_2.accepted", true));

        if (activity instanceof EulaAcceptedCallback) {
            ((EulaAcceptedCallback) activity).onEulaAccepted();
        }
    }
}

/*
 * Dialog button handler that stores the LanguageChecker's current version string in the default
 * shared preferences under PREFS_VERSION_KEY.
 */
package com.zensadex.android.voicecontrolcommons.activity.update;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

/**
 * Listener for saving the version number to the preferences.
 */
final class VersionSaveListener implements DialogInterface.OnClickListener {

    private final LanguageChecker activity;

    VersionSaveListener(LanguageChecker activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reads the checker's activity and version fields directly, so both must be set before the
        // dialog can be clicked.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.activity);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("PREFS_VERSION_KEY", activity.version);
        AndroidUtils.applyEditor(editor);
    }
}

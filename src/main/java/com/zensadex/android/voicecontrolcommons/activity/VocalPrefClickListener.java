/*
 * Preference click handler that starts the settings screen by its intent action string, using the
 * held config activity. It returns true to mark the click as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Intent;
import android.preference.Preference;

/**
 * Opens the system's text-to-speech settings.
 */
final class VocalPrefClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    VocalPrefClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.startActivity(new Intent("com.android.settings.TTS_SETTINGS"));
        return true;
    }
}

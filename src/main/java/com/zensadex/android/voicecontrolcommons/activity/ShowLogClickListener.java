/*
 * Builds a dialog for "voice_control_speech.log" with LogFileDialogs.createLogDialog and shows it
 * at once when clicked; the click is reported as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.util.LogFileDialogs;

final class ShowLogClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    ShowLogClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        LogFileDialogs.createLogDialog("voice_control_speech.log", this.activity).show();
        return true;
    }
}

/*
 * Checks a checkbox preference when a dialog button is clicked, while keeping the config activity
 * from hearing about that change.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;

final class CheckBoxEnableListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;
    final SharedPreferences preferences;
    final CheckBoxPreference preference;

    
    CheckBoxEnableListener(ConfigActivity configActivity, SharedPreferences sharedPreferences, CheckBoxPreference checkBoxPreference) {
        this.activity = configActivity;
        this.preferences = sharedPreferences;
        this.preference = checkBoxPreference;
    }

    
    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        // Unlike the cancel and revert listeners, this one uses the preferences object passed to
        // the constructor. Unregistering only takes effect if that is the same SharedPreferences
        // the activity registered on.
        this.preferences.unregisterOnSharedPreferenceChangeListener(this.activity);
        this.preference.setChecked(true);
        this.preferences.registerOnSharedPreferenceChangeListener(this.activity);
    }
}

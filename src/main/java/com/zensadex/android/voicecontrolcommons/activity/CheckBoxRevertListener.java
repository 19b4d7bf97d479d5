/*
 * Unchecks a checkbox preference when a dialog button is clicked. It does the same work as the
 * cancel listener, but runs on a button press instead of a cancel.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

final class CheckBoxRevertListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;
    final CheckBoxPreference preference;

    
    CheckBoxRevertListener(ConfigActivity configActivity, CheckBoxPreference checkBoxPreference) {
        this.activity = configActivity;
        this.preference = checkBoxPreference;
    }

    
    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        // Unregistering first stops the activity's preference listener from treating this reset as
        // a new user choice; registering again restores normal tracking for later changes.
        defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(this.activity);
        this.preference.setChecked(false);
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this.activity);
    }
}

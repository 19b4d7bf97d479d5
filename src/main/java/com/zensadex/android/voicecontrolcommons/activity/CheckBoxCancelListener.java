/*
 * Unchecks a checkbox preference when a dialog is cancelled, without the config activity reacting
 * to that change as if the user had made it.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

final class CheckBoxCancelListener implements DialogInterface.OnCancelListener {
    final ConfigActivity activity;
    final CheckBoxPreference preference;

    
    CheckBoxCancelListener(ConfigActivity configActivity, CheckBoxPreference checkBoxPreference) {
        this.activity = configActivity;
        this.preference = checkBoxPreference;
    }

    
    @Override
    public final void onCancel(DialogInterface anInterface) {
        // The activity is detached as a change listener around setChecked(false), because
        // setChecked writes the value and would otherwise fire onSharedPreferenceChanged on it. It
        // is registered again right after, so later changes are still tracked.
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity);
        defaultSharedPreferences.unregisterOnSharedPreferenceChangeListener(this.activity);
        this.preference.setChecked(false);
        defaultSharedPreferences.registerOnSharedPreferenceChangeListener(this.activity);
    }
}

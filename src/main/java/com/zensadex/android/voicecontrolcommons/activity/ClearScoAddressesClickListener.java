/*
 * Deletes the "scoAddresses" entry from the private "bluetoothInfo" preferences when clicked, then
 * shows an info alert. Other entries in that file are kept.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class ClearScoAddressesClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    ClearScoAddressesClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SharedPreferences.Editor edit = this.activity.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE).edit();
        edit.remove("scoAddresses");
        AndroidUtils.applyEditor(edit);
        // The message is shown whether or not the key existed, since removing a missing key
        // changes nothing.
        AndroidUtils.showAlert(this.activity, this.activity.getString(R.string.title_info), this.activity.getString(R.string.config_clear_sco_auto_mode_message));
        return true;
    }
}

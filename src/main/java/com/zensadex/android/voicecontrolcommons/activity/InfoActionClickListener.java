/*
 * Opens the donation page through AndroidUtils when the preference is clicked, and returns true so
 * the click counts as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class InfoActionClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;


    InfoActionClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }


    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AndroidUtils.openDonationPage(this.activity);
        return true;
    }
}

/*
 * Preference click handler that opens the given ConfigActivity's email account options, passing
 * OAuth2 as the mail authorization type.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.util.MailAuthType;

final class OAuthClickListener implements Preference.OnPreferenceClickListener {

    private final ConfigActivity configActivity;

    OAuthClickListener(ConfigActivity configActivity) {
        this.configActivity = configActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ConfigActivity.showEmailAccountOptions(configActivity, MailAuthType.OAUTH2);
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}

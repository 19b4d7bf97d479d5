/*
 * Clears the chat log through AndroidUtils when its preference is clicked, with no confirmation
 * step in this class, and returns true so the click counts as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class AppActionClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    AppActionClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AndroidUtils.clearChatLog(this.activity);
        return true;
    }
}

/*
 * Preference click handler that uses the held config activity to start an ACTION_VIEW intent for a
 * fixed forum URL, so the system picks the app that shows it.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the support forum in the browser.
 */
final class ForumSupportClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    ForumSupportClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.help.example/forum")));
        // Returning true marks the click as handled.
        return true;
    }
}

package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

final class ConfigClickListener implements Preference.OnPreferenceClickListener {
	final ConfigActivity configActivity;

	ConfigClickListener(ConfigActivity configActivity) {
		this.configActivity=configActivity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Returning true marks the click as handled, after the Evernote account options are shown.
		ConfigActivity.showEvernoteAccountOptions(this.configActivity);
		return true;
	}
}

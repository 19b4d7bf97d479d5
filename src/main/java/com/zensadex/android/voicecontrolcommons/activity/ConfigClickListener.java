package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

final class ConfigClickListener implements Preference.OnPreferenceClickListener {
	final ConfigActivity configActivity;

	ConfigClickListener(ConfigActivity configActivity) {
		this.configActivity=configActivity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Returning true marks the click as handled, after the statistics dialog is shown.
		this.configActivity.showStatisticsDialog();
		return true;
	}
}

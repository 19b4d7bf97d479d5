/*
 * Opens the microphone test screen when its preference is clicked, starting MicTestActivity from
 * the application context and reporting the click as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Intent;
import android.preference.Preference;

final class MicTestLaunchListener implements Preference.OnPreferenceClickListener {
	final ConfigActivity configActivity;

	MicTestLaunchListener(ConfigActivity configActivity) {
		this.configActivity=configActivity;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent unlockIntent=new Intent(this.configActivity.getApplicationContext(),MicTestActivity.class);
		this.configActivity.startActivity(unlockIntent);
		return true;
	}
}

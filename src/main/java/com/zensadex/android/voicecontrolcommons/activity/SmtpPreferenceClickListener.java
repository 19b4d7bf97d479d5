/*
 * Preference click handler that opens the config activity's e-mail account options for the SMTP
 * auth type. It returns true so the click counts as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.util.MailAuthType;

final class SmtpPreferenceClickListener implements Preference.OnPreferenceClickListener {
	final ConfigActivity activity;

	SmtpPreferenceClickListener(ConfigActivity configActivity) {
		activity = configActivity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		ConfigActivity.showEmailAccountOptions(activity, MailAuthType.SMTP);
		return true;
	}
}

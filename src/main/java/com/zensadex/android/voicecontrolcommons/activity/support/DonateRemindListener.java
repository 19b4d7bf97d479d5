/*
 * Neutral-button handler for the PayPal donation dialog: after passing action remind to
 * StatisticsHelper, it sets pay_pal_donate_asked to false and stores a time one week ahead in
 * pay_pal_donate_wait_for_ask. It writes both through AndroidUtils.applyEditor, then finishes the
 * host activity.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;

final class DonateRemindListener implements DialogInterface.OnClickListener {
	final DonatePayPalActivity activity;

	DonateRemindListener(DonatePayPalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		StatisticsHelper.sendCustomMetrics(activity.getApplicationContext(), StatisticsHelper.notificationTag,
				"donate_pay_pal", "remind");

		final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				activity).edit();
		editor.putBoolean("pay_pal_donate_asked", false);
		// One week is 1000*60*60*24*7 = 604,800,000 ms, computed in int before being added to the
		// long time; a span beyond about 24.8 days would overflow int.
		editor.putLong("pay_pal_donate_wait_for_ask", System.currentTimeMillis() + 1000 * 60 * 60 * 24 * 7);

		AndroidUtils.applyEditor(editor);

		activity.finish();
	}
}

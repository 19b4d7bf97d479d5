/*
 * Negative-button handler for the PayPal donation dialog: it passes category donate_pay_pal and
 * action no to StatisticsHelper and finishes the host activity, writing no preference, unlike the
 * remind choice.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.DialogInterface;

import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;

final class DonateDeclineListener implements DialogInterface.OnClickListener {
	final DonatePayPalActivity activity;

	DonateDeclineListener(DonatePayPalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		StatisticsHelper.sendCustomMetrics(activity.getApplicationContext(), StatisticsHelper.notificationTag,
				"donate_pay_pal", "no");

		activity.finish();
	}
}

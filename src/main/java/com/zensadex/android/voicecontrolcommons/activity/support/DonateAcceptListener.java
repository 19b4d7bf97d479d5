/*
 * Positive-button handler for the PayPal donation dialog: it passes category donate_pay_pal and
 * action donate to StatisticsHelper.sendCustomMetrics, hands the host activity to
 * AndroidUtils.openDonationPage, and only then finishes that activity.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.DialogInterface;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;

final class DonateAcceptListener implements DialogInterface.OnClickListener {
	final DonatePayPalActivity activity;

	DonateAcceptListener(DonatePayPalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		StatisticsHelper.sendCustomMetrics(activity.getApplicationContext(), StatisticsHelper.notificationTag,
				"donate_pay_pal", "donate");

		AndroidUtils.openDonationPage(activity);

		activity.finish();
	}
}

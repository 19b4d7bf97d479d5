/*
 * Negative-button handler for the rating dialog: it passes category vote_play_store and action no
 * to StatisticsHelper and finishes the host activity, writing no preference, unlike the remind
 * choice.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.DialogInterface;

import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;

final class VoteDeclineListener implements DialogInterface.OnClickListener {
	final VotePlayStoreActivity activity;

	VoteDeclineListener(VotePlayStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		StatisticsHelper.sendCustomMetrics(activity.getApplicationContext(), StatisticsHelper.notificationTag,
				"vote_play_store", "no");

		activity.finish();
	}
}

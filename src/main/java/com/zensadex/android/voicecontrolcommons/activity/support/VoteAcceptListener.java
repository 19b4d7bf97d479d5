/*
 * Positive-button handler for the rating dialog: after passing category vote_play_store and action
 * vote to StatisticsHelper, it opens the app's store page with an ACTION_VIEW intent and finishes
 * the host activity.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.StatisticsHelper;

final class VoteAcceptListener implements DialogInterface.OnClickListener {
	final VotePlayStoreActivity activity;

	VoteAcceptListener(VotePlayStoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		StatisticsHelper.sendCustomMetrics(activity.getApplicationContext(), StatisticsHelper.notificationTag,
				"vote_play_store", "vote");

		final String packageName = activity.getPackageName();

		// The URL is the app_store_url resource formatted with this app's package name, so the
		// page matches whichever package is installed.
		final Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
				activity.getString(R.string.app_store_url), packageName)));
		playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

		activity.startActivity(playIntent);

		activity.finish();
	}
}

/*
 * Finishes VisualCanSpeakActivity on any broadcast delivered to it; the activity registers it only
 * for the stop-notification action, so that broadcast closes the overlay.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VisualCanSpeakReceiver extends BroadcastReceiver {
	final VisualCanSpeakActivity activity;

	VisualCanSpeakReceiver(VisualCanSpeakActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.finish();
	}
}

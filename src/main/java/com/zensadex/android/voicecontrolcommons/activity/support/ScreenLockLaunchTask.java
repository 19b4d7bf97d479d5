/*
 * Delayed step posted by ScreenLockSupportActivity: it sends the pending intent, ignoring a
 * cancelled one, then finishes the activity either way; the intent must be non-null, as only
 * cancellation is caught.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.app.PendingIntent;

final class ScreenLockLaunchTask implements Runnable {
	final ScreenLockSupportActivity activity;
	final PendingIntent pendingIntent;

	ScreenLockLaunchTask(ScreenLockSupportActivity activity, PendingIntent pendingIntent) {
		this.activity = activity;
		this.pendingIntent = pendingIntent;
	}

	@Override
	public final void run() {
		try {
			pendingIntent.send();
		} catch (final PendingIntent.CanceledException e) {
			// NOP
		}

		activity.finish();
	}
}

/*
 * Fires the stored pending intent when run, logging that wake lock acquisition timed out; a null
 * intent does nothing.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.PendingIntent;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class WakeLockTimeoutRunnable implements Runnable {
	final WakeLockService service;
	final PendingIntent intent;

	WakeLockTimeoutRunnable(final WakeLockService service, final PendingIntent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run() {
		try {
			if (intent != null) {
				DebugLog.debug(WakeLockService.TAG, "Wake lock acquisition timed out. Canceling.");
				intent.send();
			}
		} catch (final PendingIntent.CanceledException e) {
		}
	}
}

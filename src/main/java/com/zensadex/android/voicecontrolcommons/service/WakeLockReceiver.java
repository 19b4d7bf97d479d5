/*
 * Releases the wake-lock service's wake lock on any broadcast it receives, without looking at the
 * intent; the byte constructor argument is ignored and only delegates.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class WakeLockReceiver extends BroadcastReceiver {
	final WakeLockService service;

	private WakeLockReceiver(final WakeLockService service) {
		this.service = service;
	}

	WakeLockReceiver(final WakeLockService service, final byte unused) {
		this(service);
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		service.releaseWakeLock();
	}
}

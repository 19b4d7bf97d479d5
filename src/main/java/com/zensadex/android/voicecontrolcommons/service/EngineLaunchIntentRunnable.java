/*
 * Launches a pending intent through the engine service reached via the Bluetooth callback, which
 * posts this task 200 ms after a disconnect.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.PendingIntent;

final class EngineLaunchIntentRunnable implements Runnable {
	final EngineBluetoothCallback callback;
	final PendingIntent intent;

	EngineLaunchIntentRunnable(final EngineBluetoothCallback callback, final PendingIntent intent) {
		this.callback = callback;
		this.intent = intent;
	}

	@Override
	public final void run() {
		callback.service.launchPendingIntent(intent);
	}
}

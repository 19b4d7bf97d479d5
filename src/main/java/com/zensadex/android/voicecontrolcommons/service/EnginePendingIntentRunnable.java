/*
 * Launches a stored pending intent through the engine service when run; it holds the service
 * directly rather than reaching it through a callback.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.PendingIntent;

final class EnginePendingIntentRunnable implements Runnable {
	final EngineService service;
	final PendingIntent pendingIntent;

	EnginePendingIntentRunnable(final EngineService service, final PendingIntent pendingIntent) {
		this.service = service;
		this.pendingIntent = pendingIntent;
	}

	@Override
	public final void run() {
		service.launchPendingIntent(pendingIntent);
	}
}

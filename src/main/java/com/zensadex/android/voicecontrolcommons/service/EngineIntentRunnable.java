/*
 * Hands a stored intent to the engine service's listener when run; if no listener is attached at
 * that moment, the intent is dropped.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Intent;

final class EngineIntentRunnable implements Runnable {
	final EngineService service;
	final Intent intent;

	EngineIntentRunnable(final EngineService service, final Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	@Override
	public final void run() {
		if (service.listener != null) service.listener.dispatchIntent(intent);
	}
}

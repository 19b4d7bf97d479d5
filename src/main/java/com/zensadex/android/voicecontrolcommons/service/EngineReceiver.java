/*
 * Stops the engine service on any broadcast it receives; the intent is not examined, so the
 * registration's filter decides what triggers it.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class EngineReceiver extends BroadcastReceiver {
	final EngineService service;

	EngineReceiver(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		service.stop();
	}
}

/*
 * Handles Bluetooth SCO events for the engine service. A disconnect tears the service down unless
 * the speech engine holds a pending intent, which is then launched 200 ms later on the main
 * handler. A connect starts the fallback path. An error broadcasts a Bluetooth-error intent, shows
 * a status message when no listener is attached, and stops the service.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.PendingIntent;
import android.content.Intent;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class EngineBluetoothCallback implements HandlerCallback {
	final EngineService service;

	private EngineBluetoothCallback(final EngineService service) {
		this.service = service;
	}

	EngineBluetoothCallback(final EngineService service, final byte unused) {
		this(service);
	}

	@Override
	public final void onDisconnected() {
		DebugLog.debug("EngineService", "Blueooth disconnected. Stopping the recognition service.");
		final PendingIntent intent;
		if (service.speechEngine != null) {
			intent = service.speechEngine.getPendingIntent();
		} else {
			intent = null;
		}
		// A null speech engine is treated the same as an engine with no pending intent.
		if (intent == null) {
			service.teardown(true);
		} else {
			DebugLog.debug("EngineService", "Launching PendingIntent after disconnect.");
			service.mainHandler.postDelayed(new EngineLaunchIntentRunnable(this, intent), 200);
		}
	}

	@Override
	public final void onConnected(final boolean connected) {
		service.startFallback();
	}

	@Override
	public final void onError() {
		service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_BLUETOOTH_ERROR"));
		if (service.listener == null) service.showStatus(service.getString(R.string.errore_bluetooth_cannot_connect));
		service.stopSelf();
	}
}

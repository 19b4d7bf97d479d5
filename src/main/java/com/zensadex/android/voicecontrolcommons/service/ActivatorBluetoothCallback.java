/*
 * Reacts to Bluetooth SCO link events for the activator service. On disconnect or error it
 * detaches, stops and releases the SCO handler and resets the Bluetooth state, then restarts the
 * call monitor; on connect it only restarts the monitor.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.util.Log;

import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;

final class ActivatorBluetoothCallback implements HandlerCallback {
	final ActivatorService service;

	ActivatorBluetoothCallback(final ActivatorService service) {
		this.service = service;
	}

	@Override
	public final void onDisconnected() {
		service.scoHandler.setListener(null);
		service.scoHandler.stopListening();
		service.scoHandler.release();
		ActivatorService.resetBluetoothState(service);
		// The restart is posted rather than called, so it runs on the thread behind
		// service.handler.
		service.handler.post(new ActivatorConnectedRunnable(this));
	}

	@Override
	public final void onConnected(final boolean connected) {
		service.handler.post(new ActivatorWarningRunnable(this));
	}

	@Override
	public final void onError() {
		service.scoHandler.setListener(null);
		service.scoHandler.stopListening();
		service.scoHandler.release();
		ActivatorService.resetBluetoothState(service);
		service.handler.post(new ActivatorErrorRunnable(this));
		Log.w("VAS", "Errore sconosciuto durante la connessione verso la periferica bluetooth.");
	}
}

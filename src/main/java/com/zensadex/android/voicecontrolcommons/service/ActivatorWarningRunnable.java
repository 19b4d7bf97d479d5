/*
 * Posted when the Bluetooth link reports connected; when run, it restarts the activator service's
 * call monitor.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class ActivatorWarningRunnable implements Runnable {
	final ActivatorBluetoothCallback callback;

	ActivatorWarningRunnable(final ActivatorBluetoothCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.service.startCallMonitor();
	}
}

/*
 * Posted after a Bluetooth disconnect; when run, it restarts the activator service's call monitor.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class ActivatorConnectedRunnable implements Runnable {
	final ActivatorBluetoothCallback callback;

	ActivatorConnectedRunnable(final ActivatorBluetoothCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.service.startCallMonitor();
	}
}

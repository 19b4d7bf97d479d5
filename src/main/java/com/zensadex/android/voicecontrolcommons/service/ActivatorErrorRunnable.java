/*
 * Posted after a Bluetooth connection error; when run, it restarts the activator service's call
 * monitor.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class ActivatorErrorRunnable implements Runnable {
	final ActivatorBluetoothCallback callback;

	ActivatorErrorRunnable(final ActivatorBluetoothCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void run() {
		callback.service.startCallMonitor();
	}
}

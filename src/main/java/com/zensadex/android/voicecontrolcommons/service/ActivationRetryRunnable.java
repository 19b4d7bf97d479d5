/*
 * Turns listening back on through the activator service's call monitor when run, and does nothing
 * if that monitor is null at that moment.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class ActivationRetryRunnable implements Runnable {
	final ActivatorActivationListener listener;

	ActivationRetryRunnable(final ActivatorActivationListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if (listener.service.callMonitor != null) {
			listener.service.callMonitor.setListening(true);
		}
	}
}

/*
 * A Runnable wrapper that starts the activator service's call monitor when run.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class ActivatorStartRunnable implements Runnable {
	final ActivatorService service;

	ActivatorStartRunnable(final ActivatorService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.startCallMonitor();
	}
}

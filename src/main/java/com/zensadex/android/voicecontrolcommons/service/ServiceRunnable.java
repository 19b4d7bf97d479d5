package com.zensadex.android.voicecontrolcommons.service;

/**
 * Runnable that delegates to the service.
 * 
 */
final class ServiceRunnable implements Runnable {

	/** The father service. */
	final IncomingCallService_ service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The father service.
	 */
	ServiceRunnable(final IncomingCallService_ service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// Runs on whatever thread executes this runnable.
		this.service.processPendingCall();
	}
}

/*
 * Starts the helper's working sound when run, but only if the helper is not in listening mode at
 * that moment.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class ServiceStartRunnable implements Runnable {
	final RecognitionListenerImpl outer;

	ServiceStartRunnable(final RecognitionListenerImpl outer) {
		this.outer = outer;
	}

	@Override
	public final void run() {
		if (!outer.helper.listening) outer.helper.workingSound.start();
	}
}

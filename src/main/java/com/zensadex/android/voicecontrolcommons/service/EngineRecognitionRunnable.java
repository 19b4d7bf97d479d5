/*
 * Runs the engine service's initialize step when executed, the same call EngineResumeRunnable
 * makes without logging.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class EngineRecognitionRunnable implements Runnable {
	final EngineService service;

	EngineRecognitionRunnable(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.initialize();
	}
}

/*
 * Resumes the engine service's recognition with the flag true, whereas the idle call-state path
 * passes false directly.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class EngineCallEndRunnable implements Runnable {
	final EngineService service;

	EngineCallEndRunnable(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.resumeRecognition(true);
	}
}

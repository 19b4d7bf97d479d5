/*
 * Logs a resume message and reinitializes the engine service when run; EngineRecognitionRunnable
 * performs the same initialize call without logging.
 */
package com.zensadex.android.voicecontrolcommons.service;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class EngineResumeRunnable implements Runnable {
	final EngineService service;

	EngineResumeRunnable(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		DebugLog.debug("EngineService", "Resuming recognition");
		service.initialize();
	}
}

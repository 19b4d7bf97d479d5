/*
 * Restarts the SCO connection with the flag false, unless the engine service has begun stopping by
 * the time this runs.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class EngineResumeListeningRunnable implements Runnable {
	final EngineService service;

	EngineResumeListeningRunnable(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (!service.stopping) service.scoHandler.startConnection(false);
	}
}

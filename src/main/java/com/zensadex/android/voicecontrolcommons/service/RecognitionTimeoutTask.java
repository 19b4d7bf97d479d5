/*
 * When the timer fires, it cancels the outer timeout and posts a StopListeningRunnable to the
 * helper's main handler, so the recognizer is stopped on that thread.
 */
package com.zensadex.android.voicecontrolcommons.service;

import java.util.TimerTask;

final class RecognitionTimeoutTask extends TimerTask {
	final RecognitionListenerImpl outer;

	private RecognitionTimeoutTask(final RecognitionListenerImpl outer) {
		this.outer = outer;
	}

	RecognitionTimeoutTask(final RecognitionListenerImpl outer, final byte unused) {
		this(outer);
	}

	@Override
	public final void run() {
		outer.cancelTimeout();
		// stop listening through the helper's handler
		outer.helper.mainHandler.post(new StopListeningRunnable(this));
	}
}

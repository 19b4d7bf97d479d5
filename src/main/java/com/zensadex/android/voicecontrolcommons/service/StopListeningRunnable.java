/*
 * Asks the helper's recognizer to stop listening, reached through the timeout task, and skips the
 * call when no recognizer exists.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class StopListeningRunnable implements Runnable {
	final RecognitionTimeoutTask task;

	StopListeningRunnable(final RecognitionTimeoutTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		if (task.outer.helper.recognizer != null) task.outer.helper.recognizer.stopListening();
	}
}

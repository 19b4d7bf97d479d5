/*
 * Runnable that calls showRecognizedText on the engine activity it was created with when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class PauseEngineRunnable implements Runnable {
	final EngineActivity activity;

	PauseEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.showRecognizedText();
	}
}

/*
 * Runnable that clears the engine activity's hints by calling clearHints when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class StartEngineRunnable implements Runnable {
	final EngineActivity activity;

	StartEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.clearHints();
	}
}

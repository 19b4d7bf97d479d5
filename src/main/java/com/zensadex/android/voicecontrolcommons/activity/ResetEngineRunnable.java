/*
 * Runnable that calls the engine activity's abortAndFinish when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class ResetEngineRunnable implements Runnable {
	final EngineActivity activity;

	ResetEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.abortAndFinish();
	}
}

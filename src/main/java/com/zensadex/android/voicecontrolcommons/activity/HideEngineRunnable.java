/*
 * Runnable that calls abortAndFinish on the engine activity it holds when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class HideEngineRunnable implements Runnable {
	final EngineActivity activity;

	HideEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.abortAndFinish();
	}
}

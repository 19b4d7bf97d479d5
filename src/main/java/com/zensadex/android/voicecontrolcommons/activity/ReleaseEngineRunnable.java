/*
 * Runnable that calls abortAndFinish on the engine activity it was created with when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class ReleaseEngineRunnable implements Runnable {
	final EngineActivity activity;

	ReleaseEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.abortAndFinish();
	}
}

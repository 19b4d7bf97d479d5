/*
 * Runnable that calls showActionHints on the engine activity it was created with.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class LoadEngineRunnable implements Runnable {
	final EngineActivity activity;

	LoadEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.showActionHints();
	}
}

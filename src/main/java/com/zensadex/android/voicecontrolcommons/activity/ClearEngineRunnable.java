/*
 * Runnable that resets the engine activity's chat view by calling resetChatView when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class ClearEngineRunnable implements Runnable {
	final EngineActivity activity;

	ClearEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.resetChatView();
	}
}

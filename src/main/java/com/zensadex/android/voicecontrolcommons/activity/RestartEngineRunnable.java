/*
 * Runnable that calls refreshChatView on the engine activity it was created with when it runs.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class RestartEngineRunnable implements Runnable {
	final EngineActivity activity;

	RestartEngineRunnable(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void run() {
		activity.refreshChatView();
	}
}

package com.zensadex.android.voicecontrolcommons.util;

import android.content.DialogInterface;

/**
 * Runs a runnable when a dialog is cancelled.
 */
final class RunnableCancelListener implements DialogInterface.OnCancelListener {
	final Runnable runnable;

	RunnableCancelListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.runnable.run();
	}
}

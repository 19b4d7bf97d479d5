package com.zensadex.android.voicecontrolcommons.util;

import android.content.DialogInterface;

/**
 * Runs a runnable when a dialog button is clicked.
 */
final class RunnableClickListener implements DialogInterface.OnClickListener {
	final Runnable runnable;

	RunnableClickListener(Runnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.runnable.run();
	}
}

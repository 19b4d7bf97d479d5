/*
 * Calls a ProgressTask's onAlertDismissed when run; showPendingAlert hands it to the alert it
 * shows.
 */
package com.zensadex.android.voicecontrolcommons.d;

final class TaskRunnable implements Runnable {

	final ProgressTask<?,?,?> task;

	TaskRunnable (final ProgressTask<?,?,?> task) {
		super ();
		this.task = task;
	}

	@Override
	public final void run () {
		task.onAlertDismissed ();
	}
}

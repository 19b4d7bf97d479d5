/*
 * Cancels the given ProgressTask, with interruption of its running work allowed, when the user
 * cancels the progress dialog.
 */
package com.zensadex.android.voicecontrolcommons.d;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	final ProgressTask<?,?,?> task;

	CancelListener (final ProgressTask<?,?,?> task) {
		super ();
		this.task = task;
	}

	@Override
	public final void onCancel (final DialogInterface dialog) {
		task.cancel (true);
	}
}

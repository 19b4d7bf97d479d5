/*
 * Dialog cancel handler. Cancelling the dialog, for example with the back key, calls the engine
 * activity's abortAndFinish.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final EngineActivity activity;

	DialogCancelListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onCancel(DialogInterface dialoginterface) {
		activity.abortAndFinish();
	}
}

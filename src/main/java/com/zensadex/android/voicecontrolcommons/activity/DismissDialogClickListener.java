/*
 * Dialog button handler that ignores the button index and calls the engine activity's
 * abortAndFinish when any button is clicked.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;

final class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	DismissDialogClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.abortAndFinish();
	}
}

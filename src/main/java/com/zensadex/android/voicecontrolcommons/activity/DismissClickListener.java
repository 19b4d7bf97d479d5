/*
 * Dialog button handler that calls the engine activity's abortAndFinish, whatever button index it
 * receives.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	DismissClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.abortAndFinish();
	}
}

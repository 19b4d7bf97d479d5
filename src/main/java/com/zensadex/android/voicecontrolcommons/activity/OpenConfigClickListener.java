/*
 * Dialog button handler that calls the engine activity's abortAndFinish and then starts
 * ConfigActivity from it with an explicit intent.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenConfigClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	OpenConfigClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.abortAndFinish();
		Intent intent = new Intent(activity, ConfigActivity.class);
		activity.startActivity(intent);
	}
}

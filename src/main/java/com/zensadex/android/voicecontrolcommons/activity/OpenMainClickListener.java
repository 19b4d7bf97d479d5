/*
 * Dialog button handler that calls the engine activity's abortAndFinish and then starts
 * MainActivity with EXTRA_NO_AUTOSTART set to true on the launch intent.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.activity.main.MainActivity;

final class OpenMainClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	OpenMainClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.abortAndFinish();
		Intent intent = new Intent(activity, MainActivity.class);
		intent.putExtra("EXTRA_NO_AUTOSTART", true);
		activity.startActivity(intent);
	}
}

/*
 * Dialog button handler tied to the engine activity. It ends that activity and then sends the user
 * to the store page of the Google voice search package.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zensadex.android.voicecontrol.R;

final class InstallRecognizerClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	InstallRecognizerClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	/**
	 * Opens the store page of the speech recognizer, then ends the engine activity.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		// abortAndFinish runs before the store intent is started, so the engine activity is
		// already finishing when the store page opens.
		activity.abortAndFinish();
		String url = String.format(activity.getString(R.string.app_store_url), "com.google.android.voicesearch");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}

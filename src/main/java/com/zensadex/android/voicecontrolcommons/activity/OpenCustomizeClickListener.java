/*
 * Dialog button handler that calls the engine activity's abortAndFinish and then starts
 * CustomizeActivity_. The explicit intent is also limited to this app's own package name.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;

final class OpenCustomizeClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	OpenCustomizeClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.abortAndFinish();
		Intent intent = new Intent(activity, CustomizeActivity_.class);
		String s = activity.getPackageName();
		intent.setPackage(s);
		activity.startActivity(intent);
	}
}

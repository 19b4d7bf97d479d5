/*
 * Dialog button handler that calls the engine activity's abortAndFinish and then opens a fixed
 * help web page with a VIEW intent, letting the system pick the app that shows it.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenHelpClickListener implements DialogInterface.OnClickListener {
	final EngineActivity activity;

	OpenHelpClickListener(EngineActivity engineActivity) {
		activity = engineActivity;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.abortAndFinish();
		String s = "http://www.help.example/dwiki/doku.php?id=guida";
		Intent intent = (new Intent("android.intent.action.VIEW")).setData(Uri.parse(s));
		activity.startActivity(intent);
	}
}

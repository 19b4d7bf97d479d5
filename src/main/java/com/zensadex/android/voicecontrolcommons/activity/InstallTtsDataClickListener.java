/*
 * Dialog button handler that asks the speech engine named in the intent's ENGINE_PACKAGE extra to
 * install its voice data. It uses the platform INSTALL_TTS_DATA action limited to that package. If
 * no activity can handle the request, a long toast is shown instead. The engine activity is then
 * aborted and finished in both cases.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class InstallTtsDataClickListener implements DialogInterface.OnClickListener {

	final EngineActivity engine;
	final Intent intent;

	InstallTtsDataClickListener(EngineActivity engineActivity, Intent intent) {
		engine = engineActivity;
		this.intent = intent;
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		String enginePackage = intent.getStringExtra("ENGINE_PACKAGE");
		Intent installIntent = new Intent().setAction("android.speech.tts.engine.INSTALL_TTS_DATA").setPackage(enginePackage);
		if(AndroidUtils.isActivityResolvable(engine.getApplicationContext(), installIntent))
		{
			engine.startActivity(installIntent);
		} else
		{
			Toast.makeText(engine.getApplicationContext(), R.string.message_installa_tts_now_available, Toast.LENGTH_LONG).show();
		}
		engine.abortAndFinish();
	}
}

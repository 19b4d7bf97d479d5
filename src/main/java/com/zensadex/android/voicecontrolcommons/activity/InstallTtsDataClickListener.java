package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class InstallTtsDataClickListener implements DialogInterface.OnClickListener {

	final EngineActivity engine;
	final Intent intent;

	InstallTtsDataClickListener(EngineActivity engineActivity, Intent intent1) {
		engine = engineActivity;
		intent = intent1;
	}

	/**
	 * Asks the TTS engine named by ENGINE_PACKAGE to install its voice data. When no activity
	 * resolves, a long toast is shown instead.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		String s = intent.getStringExtra("ENGINE_PACKAGE");
		Intent intent1;
		Intent intent2;
		intent1 = new Intent();
		intent2 = intent1.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
		Intent intent3 = intent2.setPackage(s);
		Context context = engine.getApplicationContext();
		if(AndroidUtils.isActivityResolvable(context, intent3))
		{
			EngineActivity engineactivity = engine;
			engineactivity.startActivity(intent3);
		} else
		{
			Context context1 = engine.getApplicationContext();
			int i1 = R.string.message_installa_tts_now_available;
			Toast.makeText(context1, i1, 1).show();
		}
		// The engine activity finishes in both branches, whether or not the install screen opened.
		engine.abortAndFinish();
	}
}

/*
 * Receives a plugin's reply broadcast and forwards its result code and the intent's own extras to
 * PluginActionV1_0.handlePluginResult, along with the action, arguments and callback the receiver
 * was built with.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.Map;

final class PluginExtrasReceiver extends BroadcastReceiver {

	final PluginActionV1_0 plugin;
	final Action action;
	final Map args;
	final ActionCallback callback;

	PluginExtrasReceiver(PluginActionV1_0 plugin,
		Action action, 
		Map args,
		ActionCallback callback) {
		this.plugin = plugin;
		this.action = action;
		this.args = args;
		this.callback = callback;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		int resultCode;
		// A result code sent as an intent extra takes priority; otherwise the code set on the
		// ordered broadcast is used. If the extra exists but is not an int, getIntExtra yields -1.
		if (intent.hasExtra("com.voicecontrolapp.klets.api.EXTRA_RESULT_CODE")) {
			resultCode = intent.getIntExtra("com.voicecontrolapp.klets.api.EXTRA_RESULT_CODE", -1);
		} else {
			resultCode = getResultCode();
		}
		PluginActionV1_0.handlePluginResult(plugin, action, args, resultCode, extras, callback);
	}

}

/*
 * Receives an ordered broadcast back from a plugin and hands its result code and result extras to
 * PluginActionV1_0.handlePluginResult with the stored action, arguments and callback.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.Map;

final class PluginResultReceiver extends BroadcastReceiver {

	final PluginActionV1_0 plugin;
	final Action action;
	final Map args;
	final ActionCallback callback;

	PluginResultReceiver(PluginActionV1_0 plugin,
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
		// Passing true makes getResultExtras return an empty Bundle rather than null when the
		// broadcast set no result extras.
		Bundle extras = getResultExtras(true);
		int resultCode = getResultCode();
		PluginActionV1_0.handlePluginResult(plugin, action, args, resultCode, extras, callback);
	}

}

/*
 * Carries one candidate value for a plugin action's choice. When run, it stores the value in the
 * action's choice cache and starts the plugin action again with the same arguments and callback.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.Map;

final class PluginContinuation implements ActionHandler2 {
	
	final PluginActionV1_0 plugin;
	final Action action;
	final String name;
	final Object value;
	final Map args;
	final ActionCallback callback;

	PluginContinuation(PluginActionV1_0 plugin,
		Action action, 
		String name,
		Object value,
		Map args,
		ActionCallback callback) {
		this.plugin = plugin;
		this.action = action;
		this.name = name;
		this.value = value;
		this.args = args;
		this.callback = callback;
	}

	@Override
	public final ActionResult createResult() {
		// The choice is stored under name first, so the new executeAsync call starts with it
		// already in the cache.
		AndroidUtils.putObjectInBundle(PluginActionV1_0.getChoiceCache(action), name, value);
		return plugin.executeAsync(action, args, callback);
	}

}

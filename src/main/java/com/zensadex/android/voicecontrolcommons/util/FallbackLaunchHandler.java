/*
 * Runs when the PreferredAppHandler prompt is declined: it launches the resolved action's intent
 * through the parent's fallback launcher and stores no preference.
 */
package com.zensadex.android.voicecontrolcommons.util;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

final class FallbackLaunchHandler implements ActionHandler2 {
	final PreferredAppHandler parent;
	
	FallbackLaunchHandler(PreferredAppHandler parent) {
		this.parent = parent;
	}

	@Override
	public ActionResult createResult() {
		return parent.fallbackLauncher.handleIntent(parent.resolvedAction.intent);
	}
}

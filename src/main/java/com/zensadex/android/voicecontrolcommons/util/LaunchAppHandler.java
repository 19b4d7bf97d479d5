/*
 * Runs when the AppChoiceHandler prompt is declined: it points the shared intent at the chosen
 * activity and hands it to the parent's launcher, saving nothing.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.ComponentName;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

final class LaunchAppHandler implements ActionHandler2 {
	final AppChoiceHandler parent;

	LaunchAppHandler(AppChoiceHandler parent) {
		this.parent = parent;
	}

	@Override
	public ActionResult createResult() {
		ComponentName cn = new ComponentName(parent.activityInfo.packageName, parent.activityInfo.name);
		// This changes the parent's Intent object itself, making the launch explicit instead of
		// leaving it to the system's resolution.
		parent.intent.setComponent(cn);
		return parent.launcher.handleIntent(parent.intent);
	}
}

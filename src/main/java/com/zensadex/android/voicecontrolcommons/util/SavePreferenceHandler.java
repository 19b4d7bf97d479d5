/*
 * Runs when the PreferredAppHandler prompt is confirmed. It stores the resolved action's
 * preferenceValue under the parent's prefKey in the default shared preferences, then launches the
 * resolved intent through the fallback launcher.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

final class SavePreferenceHandler implements ActionHandler2 {
	final PreferredAppHandler parent;
	
	SavePreferenceHandler(PreferredAppHandler parent) {
		this.parent = parent;
	}

	@Override
	public ActionResult createResult() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.context);
		SharedPreferences.Editor edit = prefs.edit();
		// The parent creates this handler only in its branch where prefKey is non-null.
		edit.putString(parent.prefKey, parent.resolvedAction.preferenceValue);
		AndroidUtils.applyEditor(edit);
		return parent.fallbackLauncher.handleIntent(parent.resolvedAction.intent);
	}
}

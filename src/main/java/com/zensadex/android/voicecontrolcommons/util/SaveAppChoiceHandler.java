/*
 * Runs when the AppChoiceHandler prompt is confirmed. It saves the chosen activity's package and
 * class names in the default shared preferences under the parent's two keys, then launches that
 * activity explicitly.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.ComponentName;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

final class SaveAppChoiceHandler implements ActionHandler2 {
	final AppChoiceHandler parent;

	SaveAppChoiceHandler(AppChoiceHandler parent) {
		this.parent = parent;
	}

	@Override
	public ActionResult createResult() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(parent.context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(parent.prefKeyPackage, parent.activityInfo.packageName);
		edit.putString(parent.prefKeyActivity, parent.activityInfo.name);
		// The editor is applied before the launch, so what gets stored does not depend on the
		// launch result.
		AndroidUtils.applyEditor(edit);
		
		ComponentName cn = new ComponentName(parent.activityInfo.packageName, parent.activityInfo.name);
		parent.intent.setComponent(cn);
		return parent.launcher.handleIntent(parent.intent);
	}
}

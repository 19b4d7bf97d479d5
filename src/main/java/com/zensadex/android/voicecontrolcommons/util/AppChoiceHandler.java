/*
 * Builds a confirmation result that asks whether to always use one chosen activity. Confirming
 * runs SaveAppChoiceHandler, which stores the activity's package and class names under
 * prefKeyPackage and prefKeyActivity and then launches it. Declining runs LaunchAppHandler, which
 * launches it without saving. Both follow-ups read this object's fields, so it carries all the
 * state they share.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

final class AppChoiceHandler implements ActionHandler2 {
	final Context context;
	final String prefKeyPackage;
	final ActivityInfo activityInfo;
	final String prefKeyActivity;
	/**
	 * Both follow-ups call setComponent on this same Intent object, so after either one runs it
	 * targets activityInfo explicitly.
	 */
	final Intent intent;
	final IntentHandler launcher;
	
	AppChoiceHandler(Context context, String prefKeyPackage, ActivityInfo activityInfo, String prefKeyActivity, Intent intent, IntentHandler launcher) {
		this.context = context;
		this.prefKeyPackage = prefKeyPackage;
		this.activityInfo = activityInfo;
		this.prefKeyActivity = prefKeyActivity;
		this.intent = intent;
		this.launcher = launcher;
	}

	@Override
	public ActionResult createResult() {
		String prompt = context.getString(R.string.message_ask_always_use_app);
		ActionResult result = new ActionResult(ResultStatus.CONFIRM, ResultFollowUp.PARENT, prompt);
		result.successAction = new SaveAppChoiceHandler(this);
		result.failureAction = new LaunchAppHandler(this);
		return result;
	}
}

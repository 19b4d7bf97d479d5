/*
 * Decides how to launch a resolved action's intent. It either asks whether to remember the choice
 * or launches at once through the fallback launcher. Its fields are the state read by
 * SavePreferenceHandler and FallbackLaunchHandler.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

final class PreferredAppHandler implements ActionHandler2 {
	final Context context;
	final ResolvedAction resolvedAction;
	final IntentHandler fallbackLauncher;
	/**
	 * The field is final and set to null, so every instance takes the direct-launch branch in
	 * createResult.
	 */
	final String prefKey = null;
		
	PreferredAppHandler(Context context, ResolvedAction resolvedAction, IntentHandler fallbackLauncher) {
		this.context = context;
		this.resolvedAction = resolvedAction;
		this.fallbackLauncher = fallbackLauncher;
	}

	@Override
	public ActionResult createResult() {
		ActionResult result;
		// With a key, the user is asked first. Confirming stores resolvedAction.preferenceValue
		// under that key; declining skips the store. Both paths then launch the same intent.
		if (prefKey != null) {
			String prompt = context.getString(R.string.message_ask_always_use_app);
			result = new ActionResult(ResultStatus.CONFIRM, ResultFollowUp.PARENT, prompt);
			result.successAction = new SavePreferenceHandler(this);
			result.failureAction = new FallbackLaunchHandler(this);
		} else {
			result = fallbackLauncher.handleIntent(resolvedAction.intent);
		}
		return result;
	}
}

/*
 * Handles a "back" command by returning an OK result with follow-up BACK. It does not read the
 * action, the arguments, the callback or the parent action.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

public class BackAction extends BaseActionHandler {

	/**
	 * The context is accepted but not stored, because nothing in this handler needs it.
	 */
	public BackAction(Context context) {
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		// No message is attached, so only the status and the follow-up describe the outcome.
		return new ActionResult(
				ResultStatus.OK, 
				ResultFollowUp.BACK);
	}
}

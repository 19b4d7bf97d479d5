package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import java.util.Map;

/**
 * Negative counterpart of ConfirmAction. It returns the same OK/BACK result, but the post action
 * comes from "negativePostAction".
 */
public class RepeatAction extends BaseActionHandler {

	public RepeatAction(Context context) {
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		// This is null when nothing is stored under the key, which leaves the result without a
		// post action. A stored value that isn't an ActionHandler2 fails the cast.
		ActionHandler2 postAction = 
			(ActionHandler2) SharedObjectCache.getCache().get("negativePostAction");
		
		ActionResult result = new ActionResult(
				ResultStatus.OK, 
				ResultFollowUp.BACK);
		
		result.postAction = postAction;
		
		return result;
	}
}

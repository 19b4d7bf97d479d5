/*
 * Answers a confirmation with an OK result whose follow-up is BACK. The result's post action is
 * the handler stored in the shared object cache under "positivePostAction". That entry is read
 * afresh on every call, so it must be stored before this runs. The arguments, the callback and the
 * parent action are ignored.
 */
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

public class ConfirmAction extends BaseActionHandler {

	public ConfirmAction(Context context) {
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		// Reads whatever is stored under "positivePostAction". If nothing is stored, the result
		// carries a null post action. A stored value that isn't an ActionHandler2 fails this cast.
		ActionHandler2 postAction = 
			(ActionHandler2) SharedObjectCache.getCache().get("positivePostAction");
		
		ActionResult result = new ActionResult(
				ResultStatus.OK, 
				ResultFollowUp.BACK);
		
		// The cache entry is read but not removed, so a second confirmation gets the same post
		// action until something replaces that entry.
		result.postAction = postAction;
		
		return result;
	}

}

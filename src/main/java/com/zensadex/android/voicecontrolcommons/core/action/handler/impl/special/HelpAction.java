/*
 * Builds a spoken help message. It takes the ActionManager stored in the shared object cache under
 * "ACTION_MANAGER_KEY", joins that manager's help items with "; " and puts the joined text into
 * the action_help_message string resource. The result is OK with follow-up PARENT.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.ActionManager;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import java.util.Map;

public class HelpAction extends BaseActionHandler {

	private final Context context;
	
	public HelpAction(Context context) {
		this.context = context;
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		StringBuilder sb = new StringBuilder();
		
		// The manager must already be cached: if the lookup returns null, the getHelpItems call on
		// the next line throws a NullPointerException.
		ActionManager actionManager = (ActionManager) SharedObjectCache.getCache().get("ACTION_MANAGER_KEY");
		
		for (CharSequence helpItem : actionManager.getHelpItems(true)) {
			String helpTitle = helpItem.toString();
			
			// The separator goes before every item except the first, so the items "a", "b" and "c"
			// give "a; b; c" with no trailing separator, and no items give an empty string.
			if (sb.length() != 0) {
				sb.append("; ");
			}
			
			sb.append(helpTitle);
		}
		
		return new ActionResult(
				ResultStatus.OK, 
				ResultFollowUp.PARENT, 
				context.getString(R.string.action_help_message, sb.toString()));
	}

}

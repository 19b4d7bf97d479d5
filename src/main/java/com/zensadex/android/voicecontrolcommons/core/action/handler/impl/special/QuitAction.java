/*
 * Answers a quit command with an OK result whose follow-up is NONE and whose text is the
 * action_exit_message string resource. The action, the arguments, the callback and the parent
 * action are ignored.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

public class QuitAction extends BaseActionHandler {

	private final Context context;
	
	public QuitAction(Context context) {
		this.context = context;
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		// The message is resolved through the context on every call, so it follows that context's
		// current resources.
		return new ActionResult(
				ResultStatus.OK, 
				ResultFollowUp.NONE, 
				context.getString(R.string.action_exit_message));
	}

}

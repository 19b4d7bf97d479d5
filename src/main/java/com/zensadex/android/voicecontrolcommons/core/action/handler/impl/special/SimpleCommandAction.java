/*
 * Answers a user-defined command with one of its stored replies. It queries the replies content
 * provider for rows whose COMMAND_ID matches the action's commandId and collects the "reply"
 * column of each row. One reply, picked at random, is returned as an OK result with follow-up
 * PARENT.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.Context;
import android.database.Cursor;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.CommandAction;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SimpleCommandAction extends BaseActionHandler {

	private final Context context;
	
	public SimpleCommandAction(Context context) {
		this.context = context;
	}
	
	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		// The action must be a CommandAction; any other type throws ClassCastException.
		CommandAction commandAction = (CommandAction) action;
		// The id is passed as a selection argument for the "?" placeholder, so it is bound as a
		// value rather than pasted into the selection.
		Cursor c = context.getContentResolver().query(
				RepliesContract.getRepliesUri(context),
				new String[] { "reply" },
				"COMMAND_ID = ?",
				new String[] { Long.toString(commandAction.commandId) },
				null);
		
		List<String> replies = new LinkedList<String>();
		
		// A null cursor counts as no rows. The finally block closes the cursor even if reading a
		// row throws.
		if (c != null) {
			try {
				while (c.moveToNext()) {
					replies.add(c.getString(0));
				}
			}
			finally {
				c.close();
			}
		}
		
		// With no replies the answer is empty, because Random.nextInt rejects a bound of 0. Each reply
		// is equally likely.
		String result = replies.isEmpty() ? "" : replies.get(new Random().nextInt(replies.size()));
		
		return new ActionResult(
				ResultStatus.OK, 
				ResultFollowUp.PARENT, 
				result);
	}

}

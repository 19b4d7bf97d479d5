/*
 * Runs a user-defined command by starting a Tasker task, after checking that Tasker is usable and
 * that the command's variables are complete and unambiguous. handle maps each failing Tasker
 * status to an error result. Otherwise it reads the command's variable rules from a content
 * provider and either asks for a missing mandatory value or offers a choice between several
 * values, returning early in both cases. Choices are remembered in a per-command map in
 * SharedObjectCache, and DisambiguationContinuation writes the pick there and calls handle again.
 * Once nothing is pending, the task is broadcast with the variables as extras, and
 * TaskerResultReceiver reports completion to the callback.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.CommandAction;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dinglisch.android.tasker.TaskerIntent;

public class TaskerCommandAction extends BaseActionHandler {

	private final Context context;

	public TaskerCommandAction(Context context) {
		this.context = context;
	}

	@Override
	public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action origininalAction) {
		ActionResult ret;
		CommandAction commandAction = (CommandAction)action;
		long commandId = commandAction.commandId;
		// Only the OK status goes on to run the task; every other status ends in an error result.
		TaskerIntent.Status taskerStatus = TaskerIntent.testStatus(context);
		if (taskerStatus != TaskerIntent.Status.OK) {
			final PendingIntent pending;
			final String message;
			if (taskerStatus == TaskerIntent.Status.AccessBlocked) {
				message = context.getString(R.string.action_tasker_error_no_external_access);
				// For blocked access and a missing install, the error carries a one-shot
				// PendingIntent that opens the screen where the user can fix the problem; the
				// other statuses carry none.
				pending = PendingIntent.getActivity(context, 0, TaskerIntent.getExternalAccessPrefsIntent(), PendingIntent.FLAG_ONE_SHOT);
			} else if (taskerStatus == TaskerIntent.Status.NoPermission) {
				message = context.getString(R.string.action_tasker_error_preferences_problem);
				pending = null;
			} else if (taskerStatus == TaskerIntent.Status.NoReceiver) {
				message = context.getString(R.string.action_tasker_error_tasker_bug);
				pending = null;
			} else if (taskerStatus == TaskerIntent.Status.NotEnabled) {
				message = context.getString(R.string.action_tasker_error_disabled);
				pending = null;
			} else if (taskerStatus == TaskerIntent.Status.NotInstalled) {
				message = context.getString(R.string.action_tasker_error_not_installed);
				pending = PendingIntent.getActivity(context, 0, TaskerIntent.getTaskerInstallIntent(), PendingIntent.FLAG_ONE_SHOT);
			} else {
				pending = null;
				message = context.getString(R.string.action_tasker_error);
				Log.w(getClass().getSimpleName(), "Unsupported tasker status: " + taskerStatus);
			}
			ret = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, message);
			ret.pendingIntent = pending;
		} else {
			ContentResolver resolver = context.getContentResolver();
			// The map is kept in SharedObjectCache under a key built from the action id, so
			// choices made in an earlier round survive into the rerun of handle.
			String disambiguateCacheKey = commandAction.id + ".DISAMBIGUATE_CACHE";
			Map<String, Object> sharedCache = SharedObjectCache.getCache();
			Map<String, Object> disambiguateCache = (Map<String, Object>)sharedCache.get(disambiguateCacheKey);
			// look for disambiguations and mandatory parameters:
			if (disambiguateCache == null) {
				disambiguateCache = new HashMap<String, Object>();
				sharedCache.put(disambiguateCacheKey, disambiguateCache);
			}
			// Each row gives a variable name and whether it is mandatory or needs disambiguation,
			// stored as integers where any value above zero means true.
			Cursor variablesCursor = resolver.query(VariablesContract.getVariablesUri(context), new String[] {
				"name",
				"mandatory",
				"disambiguate"
			}, "COMMAND_ID = ?", new String[] { Long.toString(commandId) }, null);
			if (variablesCursor != null) {
				try {
					while (variablesCursor.moveToNext()) {
						String variableName = variablesCursor.getString(0);
						boolean mandatory = variablesCursor.getInt(1) > 0;
						boolean disambiguation = variablesCursor.getInt(2) > 0;
						if (mandatory && !variables.containsKey(variableName)) {
							// The first missing mandatory variable stops the run; returning here
							// still closes the cursor through the finally block.
							ret = findParameter(commandAction, variableName);
							return ret;
						}
						// Only variables that were heard and not yet resolved are checked, so a
						// rerun after a choice skips them. Example: room with defaultValue
						// [kitchen, hall] gives two follow-ups; picking hall stores room=hall, and
						// handle runs again.
						if (disambiguation && variables.containsKey(variableName) && !disambiguateCache.containsKey(variableName)) {
							VariableSpec variable = variables.get(variableName);
							Collection<Object> values = (Collection<Object>)variable.defaultValue;
							if (values.size() > 1) {
								List<ActionResult> followUpResults = new ArrayList<ActionResult>(values.size());
								for (Object value : values) {	
									// Each follow-up holds its own continuation, so whichever one
									// the user selects records exactly that value.
									ActionResult followUp = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
									followUp.postAction = new DisambiguationContinuation(this,
										disambiguateCache,
										variableName,
										value,
										action,
										variables,
										callback,
										origininalAction);
									followUpResults.add(followUp);
								}
								ret = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
								ret.message = MultipleResultAction.buildResultsMessage(
									context,
									variable.description,
									variable.values);
								ret.hint = variable.description;
								ret.followUps = variable.values;
								ret.nextResults = followUpResults;
								return ret;
							} else {
								// A single value needs no question and is stored straight away, as
								// if it had been chosen.
								disambiguateCache.put(variableName, values.iterator().next());
							}
						}
					}
				} finally {
					variablesCursor.close();
				}
			}
			Cursor commandCursor = resolver.query(ContentUris.withAppendedId(CommandsContract.getCommandsUri(context), commandId),
				new String[] { "task_name" }, null, null, null);
			String taskName;
			commandCursor.moveToFirst();
			try {
				taskName = commandCursor.getString(0);				
			} finally {
				commandCursor.close();
			}
			TaskerIntent intent = new TaskerIntent(taskName);
			for (Map.Entry<String, VariableSpec> entry : variables.entrySet()) {
				// A chosen value from the cache overrides the variable's defaultValue, which for a
				// disambiguated variable still holds every candidate.
				if (disambiguateCache.containsKey(entry.getKey())) {
					AndroidUtils.putTaskerExtra(intent, entry.getKey(), disambiguateCache.get(entry.getKey()));
				} else {
					AndroidUtils.putTaskerExtra(intent, entry.getKey(), entry.getValue().defaultValue);
				}
			}
			TaskerResultReceiver receiver = new TaskerResultReceiver(this, callback, action);
			// The receiver is registered before the broadcast is sent, so a completion for this
			// task cannot arrive before anything listens for it.
			context.registerReceiver(receiver, TaskerIntent.getCompletionFilter(intent.getStringExtra("task_name")));
			context.sendBroadcast(intent);
			// The real outcome reaches the callback later from TaskerResultReceiver; this result
			// only marks the run as started and dismissed.
			ret = new ActionResult(ResultStatus.ASYNC, ResultFollowUp.NONE);
			ret.dismissed = true;
		}
		return ret;
	}

}

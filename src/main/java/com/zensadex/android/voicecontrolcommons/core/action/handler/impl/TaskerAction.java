/*
 * Runs a named Tasker task after checking that Tasker can be used. TaskerIntent.testStatus decides
 * the path: any status other than OK becomes an ERROR result with an explanatory message and, for
 * blocked access or a missing install, a PendingIntent the user can fire. With an OK status the
 * task name comes from the TASK_NAME variable, or findParameter asks for it, and the TaskerIntent
 * is handed over through a TaskerIntentSupplier post action rather than sent here.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

import net.dinglisch.android.tasker.TaskerIntent;

public class TaskerAction extends BaseActionHandler
{
    final Context context;

    public TaskerAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action lastAction)
    {
        // initialize result
        ActionResult result;

        // get tasker status
        TaskerIntent.Status taskerStatus = TaskerIntent.testStatus(context);

        // check, if tasker is usable
        if (taskerStatus != TaskerIntent.Status.OK)
        {
            // create reply and intent, to do sth. with
            String reply;
            // Stays null unless the status is AccessBlocked or NotInstalled, the only two branches
            // that supply an intent, so other errors carry none.
            PendingIntent pendingIntent = null;

            // check, what is wrong
            if (taskerStatus == TaskerIntent.Status.AccessBlocked)
            {
                reply = context.getString(R.string.action_tasker_error_no_external_access);
                // The intent from TaskerIntent.getExternalAccessPrefsIntent() is wrapped in a
                // one-shot PendingIntent, so it can be fired only once.
                pendingIntent = PendingIntent.getActivity(context, 0, TaskerIntent.getExternalAccessPrefsIntent(), PendingIntent.FLAG_ONE_SHOT);
            }
            else if (taskerStatus == TaskerIntent.Status.NoPermission)
            {
                reply = context.getString(R.string.action_tasker_error_preferences_problem);
            }
            else if (taskerStatus == TaskerIntent.Status.NoReceiver)
            {
                reply = context.getString(R.string.action_tasker_error_tasker_bug);
            }
            else if (taskerStatus == TaskerIntent.Status.NotEnabled)
            {
                reply = context.getString(R.string.action_tasker_error_disabled);
            }
            else if (taskerStatus == TaskerIntent.Status.NotInstalled)
            {
                reply = context.getString(R.string.action_tasker_error_not_installed);
                // Same one-shot wrapping as above, here around the Tasker install intent; both use
                // request code 0.
                pendingIntent = PendingIntent.getActivity(context, 0, TaskerIntent.getTaskerInstallIntent(), PendingIntent.FLAG_ONE_SHOT);
            }
            else
            {
                // Statuses not matched above are logged with a warning and fall back to the
                // generic error text, so every status still gets a message.
                Log.w(getClass().getSimpleName(), "Unsupported tasker status: " + taskerStatus);
                reply = context.getString(R.string.action_tasker_error);
            }

            // create error result
            result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, reply);
            result.pendingIntent = pendingIntent;
        }
        else
        {
            // check, if the task name variable is given
            if (!variables.containsKey("TASK_NAME"))
            {
                // if there's no preset variable given
                result = findParameter(action, "TASK_NAME");
            }
            else
            {
                // get task name var spec
                String taskName = (String)variables.get("TASK_NAME").defaultValue;

                // build the intent for tasker
                TaskerIntent taskerIntent = new TaskerIntent(taskName);
                TaskerIntentSupplier supplier = new TaskerIntentSupplier(this, taskerIntent);

                // build result to return
                result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_tasker_confirm, taskName));
                // The confirmation names the task, for example a task called Lights fills the
                // action_tasker_confirm placeholder with Lights, while the intent itself travels
                // only in the supplier.
                result.postAction = supplier;
            }
        }

        return result;
    }
}

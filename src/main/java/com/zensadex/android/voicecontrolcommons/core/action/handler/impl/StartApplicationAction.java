/*
 * Launches an installed application chosen through the APPLICATION variable. handle either asks
 * for the missing parameter via findParameter or builds an explicit launcher intent from the
 * ComponentInfo's package and component names, starts it from the stored context and returns a
 * plain OK result with no message.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ComponentInfo;

import java.util.Map;

public class StartApplicationAction extends BaseActionHandler
{
    private final Context context;

    public StartApplicationAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action lastAction)
    {
        // initialize result
        ActionResult result;

        // check, if the application variable is given
        if (!variables.containsKey("APPLICATION"))
        {
            // if there's no preset variable given
            result = findParameter(action, "APPLICATION");
        }
        else
        {
            // get application
            ComponentInfo application = (ComponentInfo)variables.get("APPLICATION").defaultValue;

            // create intent and start
            Intent intent = new Intent(Intent.ACTION_MAIN);
            // ACTION_MAIN with CATEGORY_LAUNCHER plus an explicit component opens the app's
            // launcher entry; if no activity matches, startActivity throws
            // ActivityNotFoundException and no result is returned.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(application.packageName, application.componentName));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a
            // non-Activity context; setFlags also replaces any flags set before.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            // build response
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
        }

        return result;
    }
}

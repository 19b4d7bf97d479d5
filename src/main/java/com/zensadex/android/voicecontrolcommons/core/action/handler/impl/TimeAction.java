/*
 * Answers with the current time, synchronously and always with an OK status. The device's
 * 12/24-hour setting from DateFormat.is24HourFormat selects between two string resources, and a
 * new Date is passed as the format argument so the resource's pattern decides how the time is
 * written.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.text.format.DateFormat;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Date;
import java.util.Map;

public class TimeAction extends BaseActionHandler
{
    private final Context context;

    public TimeAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action lastAction)
    {
        // check, if 24 hour format is set
        boolean is24hourFormat = DateFormat.is24HourFormat(context);

        // result to return
        ActionResult res;

        // check, if 24 hour format is set or not
        if (is24hourFormat)
        {
            // Each branch creates its own Date at formatting time, after the setting is read; a
            // device set to 24-hour time uses action_what_time_message, otherwise the _12 variant
            // is used.
            res = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_what_time_message, new Date()));
        }
        else
        {
            res = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_what_time_message_12, new Date()));
        }

        return res;
    }
}

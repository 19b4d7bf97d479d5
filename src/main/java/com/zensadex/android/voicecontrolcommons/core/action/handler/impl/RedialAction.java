/*
 * Reads the number of the most recent outgoing call from the call log and answers with a message
 * naming it. The call itself is left to a supplier set as the result's postAction, so it happens
 * after the message. An empty log, a null cursor or an empty number give an error result instead.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Map;

/**
 * Calls again the number of the last outgoing call in the call log.
 */
public class RedialAction extends BaseActionHandler {

    final Context context;

    public RedialAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        String number = null;
        // Only NUMBER is read, from rows whose TYPE is OUTGOING_TYPE, passed as a selection
        // argument; DEFAULT_SORT_ORDER is newest first, so the first row is the last outgoing
        // call.
        final Cursor calls = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] {CallLog.Calls.NUMBER}, CallLog.Calls.TYPE + " = ?",
                new String[] {Integer.toString(CallLog.Calls.OUTGOING_TYPE)}, CallLog.Calls.DEFAULT_SORT_ORDER);
        // The resolver may return null; number then stays null and the error result follows.
        if (calls != null) {
            try {
                if (calls.moveToFirst()) {
                    number = calls.getString(0);
                }
            } finally {
                // Closed in finally, so the cursor is released even if reading fails.
                calls.close();
            }
        }
        // Null and empty both count as no call to redial.
        if (number == null || number.length() == 0) {
            return new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_redial_no_call));
        }
        // the call is placed once the message has been spoken
        final ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE,
                context.getString(R.string.action_call_message, VoiceTextUtils.extractDigitsSpaced(number)));
        // The message speaks the digits as extractDigitsSpaced formats them, while the supplier
        // keeps the number as stored.
        result.postAction = new RedialSupplier(this, number);
        return result;
    }
}

/*
 * Starts two google.navigation view intents one after the other, first with fd=true and then with
 * a dummy destination, and returns OK with no message.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

public class CloseNavigationAction extends BaseActionHandler {

    private Context context;

    public CloseNavigationAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        // launch the navigation with fd=true
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:fd=true"));
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Context that may not be an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // then launch it again with a dummy destination
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:dummy"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The second start follows immediately and is not checked; if no app handles the URI,
        // startActivity throws ActivityNotFoundException.
        context.startActivity(intent);
        return new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
    }

}

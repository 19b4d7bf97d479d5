/*
 * Decides what happens with a navigation intent. If some installed activity can handle it, the
 * result is OK, with a message for the user and a post-action that launches the intent under a
 * wake lock. If none can, the result is an error saying no navigator is available. The intent
 * itself is never started here.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Intent;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.IntentHandler;

final class NavigatorIntentCallback implements IntentHandler {

    final NavigateToAction action;
    final String destination;
    final boolean showNoLocation;

    NavigatorIntentCallback(NavigateToAction action, String destination, boolean showNoLocation) {
        this.action = action;
        this.destination = destination;
        this.showNoLocation = showNoLocation;
    }

    @Override
    public ActionResult handleIntent(Intent intent) {
        final ActionResult result;
        if (AndroidUtils.isActivityResolvable(action.context, intent)) {

            //wrap the navigation intent into one that will start a wake-lock service
            ActionHandler2 i = new WakeLockIntentSupplier(this, intent);

            //prepare message for user
            String msg = action.context.getString(R.string.action_navigate_to_message, destination);
            if (showNoLocation) {
                // The first message is passed as the format argument of the no-location string, so
                // that string wraps the destination message rather than replacing it.
                msg = action.context.getString(R.string.action_navigate_to_no_location, msg);
            }

            //build the result
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, msg);
            // The intent becomes a PendingIntent only when whoever runs postAction calls its
            // createResult.
            result.postAction = i;
        } else {
            result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, action.context.getString(R.string.action_navigate_to_no_navigator));
        }
        return result;
    }
}

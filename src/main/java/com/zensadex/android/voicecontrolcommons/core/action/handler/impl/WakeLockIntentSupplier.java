/*
 * Supplies the post-action of NavigatorIntentCallback. When createResult runs, the navigation
 * intent becomes an activity PendingIntent, is wrapped by WakeLockService, and is returned in an
 * OK result with no follow-up.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.app.PendingIntent;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.service.WakeLockService;

final class WakeLockIntentSupplier implements ActionHandler2 {

    final NavigatorIntentCallback parent;
    final Intent intent;

    WakeLockIntentSupplier(NavigatorIntentCallback parent, Intent intent) {
        this.parent = parent;
        this.intent = intent;
    }

    @Override
    public ActionResult createResult() {
        // The context comes through the parent callback's action; request code and flags are both
        // 0 here.
        final PendingIntent nav = PendingIntent.getActivity(parent.action.context, 0, intent, 0);
        // 60000 is passed here, whereas SkypeCallSupplier passes 5000 for its call intent.
        final PendingIntent i = WakeLockService.createStartIntent(parent.action.context, nav, 60000);
        final ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
        result.pendingIntent = i;
        return result;
    }
}

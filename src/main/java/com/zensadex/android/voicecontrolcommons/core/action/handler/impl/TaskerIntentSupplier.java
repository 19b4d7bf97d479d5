/*
 * Turns a prepared Tasker intent into a broadcast PendingIntent when createResult runs, and
 * returns it inside an OK result with no follow-up.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.app.PendingIntent;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

import net.dinglisch.android.tasker.TaskerIntent;

final class TaskerIntentSupplier implements ActionHandler2 {

    final TaskerAction action;
    final TaskerIntent intent;

    TaskerIntentSupplier(TaskerAction action, TaskerIntent intent) {
        this.action = action;
        this.intent = intent;
    }

    @Override
    public ActionResult createResult() {
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so a second send of the same
        // object fails. The request code is fixed at 0.
        final PendingIntent i = PendingIntent.getBroadcast(this.action.context,
                0, this.intent, PendingIntent.FLAG_ONE_SHOT);
        return new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, i);
    }
}

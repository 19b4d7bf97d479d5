/*
 * Runs on the worker handler to undo the top menu level and run its post action. It schedules the
 * sound loop 2500 ms out and pops the four parallel stacks together so they keep the same depth.
 * It then hands the post action's result to the manager for the popped action and lets the speech
 * handler react.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class PopResultRunnable implements Runnable {
    final DelayedResetRunnable owner;

    PopResultRunnable(DelayedResetRunnable owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.owner.scheduleSoundLoop(2500L);
        ActionManager manager = this.owner.owner.actionManager;
        DebugLog.debug("action_manager", "Removing result from stack & handling post action.");
        ActionResult res = (ActionResult) manager.resultStack.pop();
        Action action = (Action) manager.menuStack.pop();
        manager.actionStack.pop();
        manager.parseResultStack.pop();
        manager.handleResult(res.postAction.createResult(), action, null);
        this.owner.owner.handleActionResult();
    }
}

/*
 * Runs before listening resumes. It drops a finished result whose focus returns to the parent,
 * popping the menu, action and result stacks together so they stay aligned.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class ParentResultRemover implements Runnable {
    final SpeechHandler handler;

    ParentResultRemover(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        ActionManager actionManager = handler.actionManager;
        ActionResult result = actionManager.currentResult();
        // Nothing is popped while confirming or choosing among multiple results; listening
        // restarts in every case.
        if(!actionManager.isConfirming() && !actionManager.isMultiple() && result != null && result.focus == ResultFollowUp.PARENT) {
            DebugLog.debug("action_manager", "Removing pending parent result");
            actionManager.menuStack.pop();
            actionManager.actionStack.pop();
            actionManager.resultStack.pop();
            actionManager.logStacks();
        }
        handler.startListening();
    }
}

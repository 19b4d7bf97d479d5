/*
 * Applies a choice among multiple results. The count is used as a zero-based index into the
 * current result's next results, and that item is handled through the multipleResults action. The
 * action result is then processed either way.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

import java.util.Collection;

final class MultipleResultsTask implements Runnable {
    final ResetThenMultipleRunnable counter;

    MultipleResultsTask(ResetThenMultipleRunnable counter) {
        this.counter = counter;
    }

    @Override
    public final void run() {
        ActionManager actionManager = counter.owner.actionManager;
        int selected = counter.count;
        if(actionManager.isMultiple()) {
            Collection<?> nextResults = actionManager.currentResult().nextResults;
            // The index must be below the number of next results or the array access throws; the
            // collection's iteration order decides which item each index picks.
            ActionResult[] items = nextResults.toArray(new ActionResult[nextResults.size()]);
            actionManager.handleResult(items[selected], actionManager.actionsById.get("multipleResults"), null);
        }
        counter.owner.handleActionResult();
    }
}

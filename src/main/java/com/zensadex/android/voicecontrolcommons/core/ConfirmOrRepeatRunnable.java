/*
 * Runs the built-in "confirm" or "repeat" action on the owner's action manager, chosen by the
 * confirm flag of the ResetThenConfirmRunnable that posted it. The chosen action's handler is
 * called with no parameters, callback or context. Its result is passed to handleResult together
 * with that action.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

final class ConfirmOrRepeatRunnable implements Runnable {

    final ResetThenConfirmRunnable request;

    ConfirmOrRepeatRunnable(ResetThenConfirmRunnable request) {
        super();
        this.request = request;
    }

    @Override
    public final void run() {
        ActionManager actionManager = this.request.owner.actionManager;
        boolean confirm = this.request.confirm;
        Action confirmAction = actionManager.actionsById.get("confirm");
        Action repeatAction = actionManager.actionsById.get("repeat");
        if(confirm) {
            actionManager.handleResult(confirmAction.handler.handle(confirmAction, null, null, null),
                    confirmAction, null);
        }
        else {
            actionManager.handleResult(repeatAction.handler.handle(repeatAction, null, null, null),
                    repeatAction, null);
        }

        // Runs after either branch, so the owner reacts to whichever result handleResult has just
        // recorded.
        this.request.owner.handleActionResult();
    }
}

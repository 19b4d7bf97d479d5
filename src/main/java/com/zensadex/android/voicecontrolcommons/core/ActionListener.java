/*
 * Adapts ActionManager to the ActionCallback interface. A finished action and its result go to
 * handleResultAndClear, and any error is passed straight to the manager's own callback.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

final class ActionListener implements ActionCallback {
    final ActionManager owner;

    ActionListener(ActionManager owner) {
        this.owner = owner;
    }

    public final void onResult(Action action, ActionResult result) {
        this.owner.handleResultAndClear(action, result);
    }

    public final void onError(Exception e) {
        this.owner.callback.onError(e);
    }
}

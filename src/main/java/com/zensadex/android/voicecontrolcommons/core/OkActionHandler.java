/*
 * Post-action handler that runs an optional callback and then reports OK status. Its follow-up is
 * BACK, the same as BackActionHandler, and a null callback is skipped.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

final class OkActionHandler implements ActionHandler2 {
    final Runnable callback;
    final ActionManager owner;

    OkActionHandler(ActionManager owner, Runnable callback) {
        this.owner = owner;
        this.callback = callback;
    }

    public final ActionResult createResult() {
        // The callback runs first, and the returned result does not depend on it.
        if (this.callback != null) {
            this.callback.run();
        }
        return new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
    }
}

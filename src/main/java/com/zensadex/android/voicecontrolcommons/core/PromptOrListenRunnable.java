/*
 * Decides what the owner does once an action has been handled. With no current result, or with a
 * result whose focus is anything but NONE, the dialog goes on: the position text is spoken first
 * if there is one, and then the handler listens. A result with focus NONE stops the handler.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;

final class PromptOrListenRunnable implements Runnable {

    final SpeechHandler owner;

    PromptOrListenRunnable(SpeechHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        ActionResult result = this.owner.actionManager.currentResult();
        if(result == null || result.focus != ResultFollowUp.NONE) {
            if(this.owner.actionManager.getPositionText() != null) {
                // listenRunnable is passed as the speak callback, so listening follows the spoken
                // position text instead of starting at once as in the branch below.
                this.owner.speak(this.owner.actionManager.getPositionText(), 1,
                        this.owner.listenRunnable,
                        true);
            } else {
                this.owner.listenRunnable.run();
            }
        } else {
            this.owner.stop();
        }
    }
}

/*
 * Resets the owner, then posts a ConfirmOrRepeatRunnable to the shared static worker handler, so
 * the confirm or repeat action runs after the reset, on that handler's thread.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ResetThenConfirmRunnable implements Runnable {

    final SpeechHandler owner;

    final boolean confirm;

    ResetThenConfirmRunnable(SpeechHandler owner, boolean confirm) {
        super();
        this.owner = owner;
        this.confirm = confirm;
    }

    @Override
    public final void run() {
        this.owner.reset();
        SpeechHandler.workerHandler.post(new ConfirmOrRepeatRunnable(this));
    }
}

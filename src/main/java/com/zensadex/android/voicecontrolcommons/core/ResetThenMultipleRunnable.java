/*
 * Resets the owner, then posts a MultipleResultsTask to the shared static worker handler. The task
 * is given this object, and with it the count.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ResetThenMultipleRunnable implements Runnable {

    final SpeechHandler owner;

    final int count;

    ResetThenMultipleRunnable(SpeechHandler owner, int count) {
        super();
        this.owner = owner;
        this.count = count;
    }

    @Override
    public final void run() {
        this.owner.reset();
        SpeechHandler.workerHandler.post(new MultipleResultsTask(this));
    }
}

package com.zensadex.android.voicecontrolcommons.core;

/**
 * Runs later on whichever handler it is posted to; position is fixed when the runnable is built,
 * not read at run time.
 */
final class DelayedCallRunnable implements Runnable {
    final RecognitionListenerImpl owner;
    final int position;

    DelayedCallRunnable(RecognitionListenerImpl owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    public final void run() {
        this.owner.handler.onRecognitionError(this.position);
    }
}

package com.zensadex.android.voicecontrolcommons.core;

final class DelayedResetRunnable implements Runnable {
    final SpeechHandler owner;

    DelayedResetRunnable(SpeechHandler owner) {
        this.owner = owner;
    }

    /**
     * Moves the pop work onto the worker handler instead of the calling thread.
     */
    public final void run() {
        PopResultRunnable popResultRunnable = new PopResultRunnable(this);
        SpeechHandler.workerHandler.post(popResultRunnable);
    }
}

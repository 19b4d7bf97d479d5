/*
 * Clears the owner handler's repeatPending flag by setting it to a boxed false when run, and holds
 * no other state.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ClearRepeatPendingRunnable implements Runnable {

    final SpeechHandler owner;

    ClearRepeatPendingRunnable(SpeechHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.repeatPending = Boolean.valueOf(false);
    }
}

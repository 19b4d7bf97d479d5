/*
 * Clears the action manager's state and only then starts listening again, so the new session
 * begins empty.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ResetRunnable implements Runnable {
    final SpeechHandler owner;

    ResetRunnable(SpeechHandler owner) {
        this.owner = owner;
    }

    public final void run() {
        this.owner.actionManager.reset();
        this.owner.startListening();
    }
}

/*
 * Schedules the owner's sound loop with the argument 2500, but only when the action manager
 * reports that no asynchronous action is running.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ScheduleSoundLoopRunnable implements Runnable {

    final SpeechHandler owner;

    ScheduleSoundLoopRunnable(SpeechHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if(!this.owner.actionManager.isAsyncRunning()) {
            this.owner.scheduleSoundLoop(2500);
        }
    }
}

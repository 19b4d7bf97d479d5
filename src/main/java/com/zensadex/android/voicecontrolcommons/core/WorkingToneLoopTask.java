/*
 * Timer task that starts the owner's working tone player. Under the owner's speechLock it checks
 * that the handler is not paused, that its soundTimer is still set, and that the player exists and
 * is not already playing.
 */
package com.zensadex.android.voicecontrolcommons.core;

import java.util.TimerTask;

final class WorkingToneLoopTask extends TimerTask {

    final SpeechHandler owner;

    WorkingToneLoopTask(SpeechHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized(this.owner.speechLock) {
            if(!this.owner.paused && (this.owner.soundTimer != null) && this.owner.workingTonePlayer != null
                    && !this.owner.workingTonePlayer.isPlaying()) {
                this.owner.workingTonePlayer.start();
            }
        }
    }
}

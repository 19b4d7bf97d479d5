/*
 * Runnable that tells the handler's listener to show its idle state.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class SpeechCleanupTask implements Runnable {
    final SpeechHandler handler;

    SpeechCleanupTask(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        handler.listener.showIdle();
    }
}

/*
 * Carries the text-to-speech init status onto the main handler's thread and passes it to
 * SpeechHandler.onTtsInitialized.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class TtsInitRunnable implements Runnable {
    final TtsInitListener listener;
    final int status;

    TtsInitRunnable(TtsInitListener listener, int status) {
        this.listener = listener;
        this.status = status;
    }

    public final void run() {
        this.listener.service.onTtsInitialized(this.status);
    }
}

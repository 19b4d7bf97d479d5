/*
 * Forwards text-to-speech initialization to the main handler as a TtsInitRunnable, and drops the
 * status when the handler is already in STOP.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.speech.tts.TextToSpeech;

final class TtsInitListener implements TextToSpeech.OnInitListener {
    final SpeechHandler service;

    TtsInitListener(SpeechHandler service) {
        this.service = service;
    }

    public final void onInit(int status) {
        if (this.service.state != RecognizerState.STOP) {
            this.service.mainHandler.post(new TtsInitRunnable(this, status));
        }
    }
}

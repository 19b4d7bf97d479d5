/*
 * Starts one speech recognition session under the SpeechHandler's lock, unless the handler is in
 * STOP. It cancels any running recognition and builds a recognizer intent. It then resets the
 * recognition listener's flags and arms a 10000 ms custom timeout before asking the recognizer to
 * listen.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class StartListeningRunnable implements Runnable {
    final SpeechHandler service;

    StartListeningRunnable(SpeechHandler service) {
        this.service = service;
    }

    public final void run() {
        synchronized (this.service) {
            DebugLog.debug("Klets.SpeechHandler", "startListening");
            if (this.service.state != RecognizerState.STOP) {
                // The beep plays only when canSpeakAlert is exactly "long".
                if (this.service.canSpeakAlert.equals("long")) {
                    this.service.beeper.play();
                }
                this.service.cancelRecognition();
                Intent intent = new Intent();
                intent.setAction("android.speech.action.RECOGNIZE_SPEECH");
                intent.putExtra("android.speech.extra.MAX_RESULTS", this.service.maxResults);
                if (this.service.language != null) {
                    intent.putExtra("android.speech.extra.LANGUAGE", this.service.language);
                }
                intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "web_search");
                intent.putExtra("calling_package", this.service.context.getPackageName());
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.service.context);
                // When the override is on, the stored silence time string is parsed as
                // milliseconds, defaulting to "1000". A non-numeric value makes Long.parseLong
                // throw.
                if (prefs.getBoolean("config_vocal_silence_time_override", false)) {
                    intent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", Long.parseLong(prefs.getString("config_vocal_silence_time", "1000")));
                }
                this.service.listening = true;
                this.service.recognizer.setRecognitionListener(this.service.recognitionHelper);
                // The flags are cleared before startListening, so the new session starts with no
                // results, ready, speech or end seen. The timeout is armed before the call so that
                // it covers the whole attempt.
                this.service.recognitionHelper.listening = true;
                this.service.recognitionHelper.resultsReceived = false;
                this.service.recognitionHelper.readyReceived = false;
                this.service.recognitionHelper.speechBegun = false;
                this.service.recognitionHelper.endReceived = false;
                this.service.recognitionHelper.startTimeout(10000L);
                this.service.recognizer.startListening(intent);
            }
        }
    }
}

package com.zensadex.android.voicecontrolcommons.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

/**
 * Runs after each utterance. It waits out any pauses, then posts the next step to the worker
 * handler.
 */
final class UtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {
    final SpeechHandler handler;

    UtteranceListener(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onUtteranceCompleted(String utteranceId) {
        // Once stopped there is nothing more to do.
        if(handler.state != RecognizerState.STOP) {
            // Same lock as CommandCallback, so an action queued while speech played is seen here.
            synchronized(handler.tts) {
                DebugLog.debug("Klets.SpeechHandler", "Utterance completed: " + utteranceId);
                // short extra pause for the Loquendo engine
                if("com.loquendo.tts.paola".equals(handler.tts.getDefaultEngine())) {
                    try {
                        // An interrupt ends the pause early. Processing continues unless the
                        // handler was stopped meanwhile.
                        Thread.sleep(300);
                    } catch(InterruptedException e) {
                        // quit if SpeechHandler was stopped while waiting
                        if(handler.state == RecognizerState.STOP) {
                            return;
                        }
                    }
                }
                // optional configured pause after speech
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(handler.context);
                // Pause in milliseconds. The default of 0 skips it.
                int waitTime = sp.getInt("config_wait_time_end_of_speech_tts", 0);
                if(waitTime != 0) {
                    try {
                        Thread.sleep(waitTime);
                    } catch(InterruptedException e) {
                        // quit if SpeechHandler was stopped while waiting
                        if(handler.state == RecognizerState.STOP) {
                            return;
                        }
                    }
                }
                // Called before any callback is posted, even when none is registered.
                handler.notifySpeakingChange(false);
                // run queued action from the handler thread
                Runnable action = handler.utteranceCallbacks.remove("POST_QUEUED_ACTION");
                // otherwise take the callback registered for this utterance
                if(action == null) {
                    // When a queued action ran instead, this utterance's own callback stays in the
                    // map.
                    action = handler.utteranceCallbacks.remove(utteranceId);
                }
                if(action != null) {
                    DebugLog.debug("Klets.SpeechHandler", "Posting queued utterance action.");
                    // Posted rather than run inline, so it does not run inside this synchronized
                    // block.
                    SpeechHandler.workerHandler.post(action);
                }
            }
        }
    }
}

package com.zensadex.android.voicecontrolcommons.core;

import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import org.acra.ACRA;

/**
 * Completion callback for an action run. It continues result handling, or reports the error and
 * speaks a message.
 */
final class CommandCallback implements ErrorCallback {
    final SpeechHandler handler;

    CommandCallback(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess() {
        DebugLog.debug("Klets.SpeechHandler", "Received commandCompleted");
        // Once stopped there is nothing more to do.
        if(handler.state == RecognizerState.STOP) {
            return;
        }
        // Check for possible utterance while
        // action was running and queue it.
        synchronized(handler.tts) {
            if(handler.tts.isSpeaking()) {
                DebugLog.debug("Klets.SpeechHandler", "TTS speaking: queued action");
                // Once the current speech ends, the utterance listener runs this ahead of any
                // per-utterance callback.
                handler.utteranceCallbacks.put("POST_QUEUED_ACTION", new QueuedActionRunnable(this));
            } else {
                handler.handleActionResult();
            }
        }
    }

    @Override
    public final void onError(Exception e) {
        // Errors arriving after stop are dropped silently.
        if(handler.state != RecognizerState.STOP) {
            Log.e("Klets.SpeechHandler", "Error executing action: ", e);
            // make sure the sound loop is off
            handler.stopSoundLoop();
    
            ACRA.getErrorReporter().handleSilentException(e);
    
            // Setup recovery actions and speak the error.
            handler.speak(handler.context.getString(R.string.errore_imprevisto), 1, new ErrorRecoveryTask(this), true);
        }
    }
}

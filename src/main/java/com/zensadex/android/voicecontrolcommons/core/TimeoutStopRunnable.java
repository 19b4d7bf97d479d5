/*
 * Main-thread half of the custom timeout. It stops the recognizer only if the handler is not in
 * STOP, a recognizer exists, no results have arrived and the listener is still listening.
 * Otherwise it just logs that the stop was skipped.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class TimeoutStopRunnable implements Runnable {
    final RecognitionTimeoutTask task;

    TimeoutStopRunnable(RecognitionTimeoutTask task) {
        this.task = task;
    }

    public final void run() {
        if (this.task.handler.handler.state != RecognizerState.STOP && this.task.handler.handler.recognizer != null && !this.task.handler.resultsReceived && this.task.handler.listening) {
            DebugLog.debug("Klets.SpeechHandler", "Recognition listener custom timeout executed in main thread.");
            this.task.handler.handler.recognizer.stopListening();
            return;
        }
        DebugLog.debug("Klets.SpeechHandler", "Recognition listener custom timeout executed in main thread - skipped.");
    }
}

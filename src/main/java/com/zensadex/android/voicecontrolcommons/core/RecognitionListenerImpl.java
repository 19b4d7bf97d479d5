/*
 * Tracks one recognition session for a SpeechHandler and ignores callbacks once the handler is
 * stopped or the session has finished. Each lifecycle callback acts at most once through its own
 * flag. A result or an error ends the session: it clears listening, cancels the timeout and
 * detaches from the recognizer before posting work to the handler's worker thread. An optional
 * custom timeout starts when the recognizer is ready and is cancelled as soon as speech begins,
 * partial results arrive or speech ends.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.core.recognition.RecognitionListenerAdapter;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

final class RecognitionListenerImpl extends RecognitionListenerAdapter {
    final SpeechHandler handler;

    /**
     * The timer and its task exist only between startTimeout and cancelTimeout; both are null
     * otherwise.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    /**
     * When false, startTimeout and cancelTimeout do nothing.
     */
    private final boolean useCustomTimeout;

    public RecognitionListenerImpl(SpeechHandler handler, boolean useCustomTimeout) {
        this.handler = handler;
        this.useCustomTimeout = useCustomTimeout;
    }

    /**
     * None of these flags is ever reset, so once a session ends this instance ignores every
     * further callback.
     */
    boolean listening = true;
    boolean resultsReceived = false;
    boolean readyReceived = false;
    boolean speechBegun = false;
    boolean endReceived = false;

    /**
     * Starts the custom timeout handler that waits for a result.
     */
    final synchronized void startTimeout(long timeout) {
        if(useCustomTimeout) {
            // Remove any previous timer.
            cancelTimeout();
            DebugLog.debug("Klets.SpeechHandler", "Starting recognition listener custom timeout handling.");
            timer = new Timer();
            timerTask = new RecognitionTimeoutTask(this);
            timer.schedule(timerTask, timeout);
        }
    }

    final synchronized void cancelTimeout() {
        if(useCustomTimeout) {
            DebugLog.debug("Klets.SpeechHandler", "Canceling pending recognition listener custom timeout handler.");
            if(timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if(timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

    @Override
    public final void onRmsChanged(float rmsdB) {
        if(handler.state != RecognizerState.STOP) {
            // Level updates stop reaching the handler once a result or an error has arrived.
            if(!resultsReceived && listening) {
                handler.notifyCaptureData(rmsdB);
            }
        }
    }

    @Override
    public final void onReadyForSpeech(Bundle params) {
        if(handler.state != RecognizerState.STOP && !readyReceived && listening) {
            DebugLog.debug("Klets.SpeechHandler", "onReadyForSpeech");
            readyReceived = true;
            // Example: the guard fires 6000 ms after readiness unless speech begins, partial
            // results arrive or speech ends first.
            startTimeout(6000L);
            // The listening cue is played on the worker thread rather than inside this callback.
            SpeechHandler.workerHandler.post(new StartListeningTask(this));
        } else {
            DebugLog.debug("Klets.SpeechHandler", "onReadyForSpeech - skipped");
        }
    }

    @Override
    public final void onBeginningOfSpeech() {
        if(handler.state != RecognizerState.STOP && !speechBegun && listening) {
            DebugLog.debug("Klets.SpeechHandler", "onBeginningOfSpeech");
            // stop the timeout guard
            speechBegun = true;
            cancelTimeout();
        } else {
            DebugLog.debug("Klets.SpeechHandler", "onBeginningOfSpeech - skipped");
        }
    }

    @Override
    public final void onPartialResults(final Bundle partialResults) {
        // No flag is set here, so each partial result before end of speech repeats the cancel,
        // which only logs when nothing is pending.
        if(handler.state != RecognizerState.STOP && !endReceived && listening) {
            DebugLog.debug("Klets.SpeechHandler", "onPartialResults");
            // stop the timeout guard
            cancelTimeout();
        } else {
            DebugLog.debug("Klets.SpeechHandler", "onPartialResults - skipped");
        }
    }

    @Override
    public final void onEndOfSpeech() {
        if(handler.state != RecognizerState.STOP && !endReceived && listening) {
            DebugLog.debug("Klets.SpeechHandler", "onEndOfSpeech");
            endReceived = true;
            // stop the timeout guard
            cancelTimeout();
            SpeechHandler.workerHandler.post(new EndOfSpeechTask(this));
        } else {
            DebugLog.debug("Klets.SpeechHandler", "onEndOfSpeech - skipped");
        }
    }

    @Override
    public final void onResults(final Bundle results) {
        if(handler.state != RecognizerState.STOP && !resultsReceived && listening) {
            DebugLog.debug("Klets.SpeechHandler", "onResults");
            // Set before anything else so that any later onResults or onError for this session is
            // skipped.
            resultsReceived = true;
            // completed, so stop listening
            listening = false;
            // stop the timeout guard
            cancelTimeout();
            // detach the listener from the recognizer
            handler.recognizer.setRecognitionListener(null);
            // handle results
            SpeechHandler.workerHandler.post(new ResultsTask(this, results));
        } else {
            DebugLog.debug("Klets.SpeechHandler", "onResults - skipped");
        }
    }

    @Override
    public final void onError(int errore) {
        if(handler.state != RecognizerState.STOP && !resultsReceived && listening) {
            DebugLog.debug("Klets.SpeechHandler", "onError: " + errore);
            // Shares resultsReceived with onResults, so a session ends with either results or an
            // error, never both.
            resultsReceived = true;
            // completed, so stop listening
            listening = false;
            // stop the timeout guard
            cancelTimeout();
            // detach the listener from the recognizer
            handler.recognizer.setRecognitionListener(null);
            // The error code is passed on to DelayedCallRunnable on the worker thread.
            SpeechHandler.workerHandler.post(new DelayedCallRunnable(this, errore));
        } else {
            DebugLog.debug("Klets.SpeechHandler", "onError: " + errore + " - skipped");
        }
    }
}

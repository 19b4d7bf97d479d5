/*
 * Tears down a SpeechHandler. It notifies the stop, quits the shared worker looper, and closes the
 * log writer. It then clears the utterance callbacks, releases the beeper and tone players,
 * unregisters the connectivity receiver, and shuts down text-to-speech, the recognizer and both
 * action executors. Most steps sit in their own try block that logs and moves on, so one failing
 * release does not keep the later ones from running. Each resource field is nulled once handled,
 * and actionManager and pendingRunnables are nulled last.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.util.Log;

import com.zensadex.android.voicecontrolcommons.util.LogFileDialogs;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class ShutdownRunnable implements Runnable {

    final SpeechHandler owner;

    ShutdownRunnable(SpeechHandler owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The service learns of the end while the last result, and its exit intent, is still there.
        this.owner.notifyStop();
        try {
            // workerHandler is static, so every handler instance shares it; Looper.quit discards
            // messages still queued, and nulling the field makes a second shutdown skip this step.
            if(SpeechHandler.workerHandler != null) {
                SpeechHandler.workerHandler.getLooper().quit();
                SpeechHandler.workerHandler = null;
            }
        } catch(Exception e) {
            Log.e("Klets.SpeechHandler", "Error cleaning WORKING_HANDLER.", e);
        }

        try {
            if(this.owner.fileLogger != null) {
                LogFileDialogs fileLogger = this.owner.fileLogger;
                if(LogFileDialogs.DEBUG) {
                    DebugLog.debug(LogFileDialogs.TAG, "AppLog#close()");
                }
                if(fileLogger.writer != null) {
                    fileLogger.writer.close();
                }
                this.owner.fileLogger = null;
            }
        } catch(Exception e) {
            Log.e("Klets.SpeechHandler", "Error cleaning processQueuedActionReceiver.", e);
        }

        try {
            if(this.owner.utteranceCallbacks != null) {
                this.owner.utteranceCallbacks.clear();
                this.owner.utteranceCallbacks = null;
            }
        } catch(Exception e) {
            Log.e("Klets.SpeechHandler", "Error cleaning utteranceQueuedAction.", e);
        }

        if(this.owner.beeper != null) {
            this.owner.beeper.release();
            this.owner.beeper = null;
        }

        // Each tone player is reset before it is released. These calls, like the beeper release,
        // sit outside any try block.
        if(this.owner.shortTonePlayer != null) {
            this.owner.shortTonePlayer.reset();
            this.owner.shortTonePlayer.release();
            this.owner.shortTonePlayer = null;
        }

        if(this.owner.workingTonePlayer != null) {
            this.owner.workingTonePlayer.reset();
            this.owner.workingTonePlayer.release();
            this.owner.workingTonePlayer = null;
        }

        try {
            if(this.owner.connectivityReceiver != null) {
                this.owner.context.unregisterReceiver(this.owner.connectivityReceiver);
                this.owner.connectivityReceiver = null;
            }
        } catch(Exception e) {
            Log.e("Klets.SpeechHandler", "Error cleaning connectionBroadcastReceiver.", e);
        }

        // The utterance listener is detached first, then speech is stopped and the engine shut
        // down, each in its own try so a failure in one still lets the next call run.
        if(this.owner.tts != null) {
            try {
                this.owner.tts.setOnUtteranceCompletedListener(null);
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler", "Error cleaning listener on TTS.", e);
            }

            try {
                this.owner.tts.stop();
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler", "Error stopping TTS.", e);
            }

            try {
                this.owner.tts.shutdown();
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler", "Error shutdowning TTS.", e);
            }
        }

        this.owner.tts = null;
        // WorkingToneLoopTask checks this field for null before it starts the working tone, so
        // clearing it keeps that task from starting the tone again.
        this.owner.soundTimer = null;
        if(this.owner.recognizer != null) {
            try {
                // The timeout helper is cancelled before the recognizer's listener is cleared and
                // the recognizer is cancelled and destroyed; each call is guarded separately.
                if(this.owner.recognitionHelper != null) {
                    this.owner.recognitionHelper.cancelTimeout();
                }
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler",
                        "Error stopping manual recognizer timeout handling.", e);
            }

            try {
                this.owner.recognizer.setRecognitionListener(null);
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler", "Error cleaning listener on voice recognizer.", e);
            }

            try {
                this.owner.recognizer.cancel();
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler", "Error cancelling voice recognizer.", e);
            }

            try {
                this.owner.recognizer.destroy();
            } catch(Exception e) {
                Log.e("Klets.SpeechHandler", "Error destroying recognizer.", e);
            }

            this.owner.recognizer = null;
        }

        try {
            try {
                // Each executor is shut down in its own try with the exception ignored, so the
                // async executor is still shut down if the first call throws.
                this.owner.actionManager.executor.shutdown();
            } catch(Exception e) {
            }

            try {
                this.owner.actionManager.asyncExecutor.shutdown();
            } catch(Exception e) {
            }
        } catch(Exception e) {
            Log.e("Klets.SpeechHandler", "Error cleaning actionHandler.", e);
        }

        DebugLog.debug("Klets.SpeechHandler", "Stopped");
        // Nulled only after both executors are shut down, because they are reached through this
        // reference.
        this.owner.actionManager = null;
        this.owner.pendingRunnables = null;
    }
}

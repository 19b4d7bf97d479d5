/*
 * Timer callback for the custom recognition timeout. It cancels the timeout and posts
 * TimeoutStopRunnable to the main handler, which decides there whether to stop listening.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.TimerTask;

final class RecognitionTimeoutTask extends TimerTask {
    final RecognitionListenerImpl handler;

    RecognitionTimeoutTask(RecognitionListenerImpl handler) {
        this.handler = handler;
    }

    public final void run() {
        DebugLog.debug("Klets.SpeechHandler", "Recognition listener custom timeout occurred.");
        this.handler.cancelTimeout();
        this.handler.handler.mainHandler.post(new TimeoutStopRunnable(this));
    }
}

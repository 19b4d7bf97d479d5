/*
 * Posted once the recognizer is ready for speech; asks the handler to play its listening cue.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class StartListeningTask implements Runnable {
    final RecognitionListenerImpl listener;

    StartListeningTask(RecognitionListenerImpl listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.handler.playListeningCue();
    }
}

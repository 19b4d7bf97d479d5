/*
 * Posted by the recognition listener when speech ends; resets the handler's listening state on the
 * worker thread.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class EndOfSpeechTask implements Runnable {
    final RecognitionListenerImpl listener;

    EndOfSpeechTask(RecognitionListenerImpl listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.handler.resetListening();
    }
}

/*
 * Passes the recognizer's candidate transcripts, read from the results_recognition key of the
 * results bundle, to the handler's handleResults on the worker thread.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.os.Bundle;

final class ResultsTask implements Runnable {
    final RecognitionListenerImpl listener;
    final Bundle results;

    ResultsTask(RecognitionListenerImpl listener, Bundle results) {
        this.listener = listener;
        this.results = results;
    }

    @Override
    public final void run() {
        listener.handler.handleResults(this.results.getStringArrayList("results_recognition"));
    }
}

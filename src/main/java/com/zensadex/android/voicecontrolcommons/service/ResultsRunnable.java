/*
 * Delivers final recognition results: it stops the working sound if the helper is not listening,
 * logs each result, passes the list to the helper's callback and, while still listening, restarts
 * listening.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.ArrayList;

final class ResultsRunnable implements Runnable {
	final RecognitionListenerImpl outer;
	final Bundle results;

	ResultsRunnable(final RecognitionListenerImpl outer, final Bundle results) {
		this.outer = outer;
		this.results = results;
	}

	@Override
	public final void run() {

		final RecognizerHelper helper = outer.helper;

		final ArrayList<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);

		if (!helper.listening && helper.workingSound.isPlaying()) {
			helper.workingSound.stop();
		}

		DebugLog.debug("RecognizerHelper", "RESULTS:");
		if (resultList != null) {
			for (String result: resultList) {
				DebugLog.debug("RecognizerHelper", result);
			}
		}

		// The list may be null when the bundle holds no recognition results;
		// ActivatorActivationListener, for one, returns early on null.
		helper.callback.handleResults(resultList);
		if (helper.listening) helper.setListening(true);

	}

}

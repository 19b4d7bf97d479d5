/*
 * Logs each partial recognition hypothesis from the bundle under the RecognizerHelper tag; it does
 * not pass them to the helper or its callback.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.os.Bundle;
import android.speech.SpeechRecognizer;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.ArrayList;

final class PartialResultsRunnable implements Runnable {
	final RecognitionListenerImpl outer;
	final Bundle results;

	PartialResultsRunnable(final RecognitionListenerImpl outer, final Bundle results) {
		this.outer = outer;
		this.results = results;
	}

	@Override
	public final void run() {
		final ArrayList<String> resultList = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		DebugLog.debug("RecognizerHelper", "PARTIAL RESULTS:");
		// A bundle without the RESULTS_RECOGNITION list yields null, in which case only the header
		// line is logged.
		if (resultList != null) {
			for (String result: resultList) {
				DebugLog.debug("RecognizerHelper", result);
			}
		}
	}
}

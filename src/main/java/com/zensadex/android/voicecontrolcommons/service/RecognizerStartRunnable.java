/*
 * Builds a web-search speech recognition request for up to 5 results, tagged with this app's
 * package name, and starts the helper's recognizer; if setup has not created the recognizer yet,
 * nothing starts.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Intent;
import android.speech.RecognizerIntent;

final class RecognizerStartRunnable implements Runnable {

	final RecognizerHelper helper;

	RecognizerStartRunnable(final RecognizerHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void run() {
		final Intent intent = new Intent();
        intent.setAction(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, helper.context.getPackageName());
        
        if (helper.recognizer != null) {
        	helper.recognizer.startListening(intent);
		}
	}
}

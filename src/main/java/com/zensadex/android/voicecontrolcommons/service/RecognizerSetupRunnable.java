/*
 * Run on the main handler, creates the recognizer and its listener and connects them; the
 * listener's timeout is enabled only when the platform API level is exactly 16.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.os.Build;
import android.speech.SpeechRecognizer;

final class RecognizerSetupRunnable implements Runnable {

	final RecognizerHelper helper;

	final Context context;

	RecognizerSetupRunnable(final RecognizerHelper helper, final Context context) {
		this.helper = helper;
		this.context = context;
	}

	@Override
	public final void run() {
		helper.recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		helper.listener = new RecognitionListenerImpl(helper, Build.VERSION.SDK_INT == 16);
		helper.recognizer.setRecognitionListener(helper.listener);
	}
}

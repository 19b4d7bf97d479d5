/*
 * Run on the main handler, cancels the helper's speech recognizer if one exists and otherwise does
 * nothing.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class CancelRecognitionRunnable implements Runnable {

	final RecognizerHelper helper;
	
	CancelRecognitionRunnable(final RecognizerHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void run() {
		if(helper.recognizer != null) {
			helper.recognizer.cancel();
		}
	}
}

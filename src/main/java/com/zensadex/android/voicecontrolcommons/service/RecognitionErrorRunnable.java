/*
 * Forwards a recognizer error code to the helper's callback and, if the callback returns true,
 * reapplies the helper's current listening flag through setListening.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class RecognitionErrorRunnable implements Runnable {
	final RecognitionListenerImpl outer;
	final int errorCode;

	RecognitionErrorRunnable(final RecognitionListenerImpl outer, final int errorCode) {
		this.outer = outer;
		this.errorCode = errorCode;
	}

	@Override
	public final void run() {
		final RecognizerHelper helper = outer.helper;
		if (helper.callback.handleErrorCode(errorCode)) {
			helper.setListening(helper.listening);
		}
	}
}

/*
 * Receives speech recognizer callbacks and hands the work to the helper's worker thread as
 * runnables. When the timeout is enabled, it runs a 6000 ms timer after the recognizer becomes
 * ready; the start of speech, the end of speech or an error cancels it. The timer and its task are
 * guarded by this object's lock.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.os.Bundle;
import android.speech.RecognitionListener;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.Timer;
import java.util.TimerTask;

final class RecognitionListenerImpl implements RecognitionListener {

	final RecognizerHelper helper;

	private Timer timeoutTimer;

	private TimerTask timeoutTask;

	/**
	 * RecognizerSetupRunnable enables it only on API level 16; when it is false the timer code
	 * does nothing.
	 */
	private final boolean timeoutEnabled;

	public RecognitionListenerImpl(final RecognizerHelper helper, boolean timeoutEnabled) {
		this.helper = helper;
		this.timeoutTimer = null;
		this.timeoutTask = null;
		this.timeoutEnabled = timeoutEnabled;
	}

	/**
	 * Can be called repeatedly, because each field is cancelled and cleared only when set.
	 */
	final synchronized void cancelTimeout() {
		if (timeoutEnabled) {
			if (this.timeoutTask != null) {
				this.timeoutTask.cancel();
				this.timeoutTask = null;
			}
			if (this.timeoutTimer != null) {
				this.timeoutTimer.cancel();
				this.timeoutTimer = null;
			}
		}
	}

	@Override
	public final void onRmsChanged(float rmsdB) {
		// ignore
	}

	@Override
	public final void onReadyForSpeech(Bundle params) {
		DebugLog.debug("RecognizerHelper", "onReadyForSpeech");
		if (timeoutEnabled) {
			// time out if no speech event follows
			synchronized (this) {
				// Clears any earlier timer first, so at most one timeout is pending.
				cancelTimeout();
				this.timeoutTimer = new Timer();
				this.timeoutTask = new RecognitionTimeoutTask(this, (byte) 0);
				this.timeoutTimer.schedule(this.timeoutTask, 6000);
			}
		}
		// Posted even when the timeout is off; StartSoundRunnable plays the sound only while the
		// helper is not listening.
		helper.workerHandler.post(new StartSoundRunnable(this));
	}

	@Override
	public final void onEndOfSpeech() {
		DebugLog.debug("RecognizerHelper", "onEndOfSpeech");
		cancelTimeout();
		helper.workerHandler.post(new ServiceStartRunnable(this));
	}

	@Override
	public final void onResults(final Bundle data) {
		DebugLog.debug("RecognizerHelper", "onResults");
		helper.workerHandler.post(new ResultsRunnable(this, data));
	}

	@Override
	public final void onPartialResults(final Bundle partialData) {
		DebugLog.debug("RecognizerHelper", "onPartialResults");
		helper.workerHandler.post(new PartialResultsRunnable(this, partialData));
	}

	@Override
	public final void onError(int error) {
		DebugLog.debug("RecognizerHelper", "onError: "+error);
		cancelTimeout();
		helper.workerHandler.post(new RecognitionErrorRunnable(this, error));
	}

	@Override
	public final void onBeginningOfSpeech() {
		// Speech has begun, so the no-speech timeout no longer applies.
		cancelTimeout();
		DebugLog.debug("RecognizerHelper", "onBeginningOfSpeech");
	}

	@Override
	public final void onBufferReceived(byte[] buffer) {
		// ignore
	}

	@Override
	public final void onEvent(int eventType, Bundle params) {
		DebugLog.debug("RecognizerHelper", "onEvent");
	}
}

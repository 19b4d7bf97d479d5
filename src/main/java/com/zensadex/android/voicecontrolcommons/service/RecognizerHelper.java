/*
 * Owns a speech recognizer, two prompt sounds and a worker thread for voice recognition. Creating,
 * starting and cancelling the recognizer are posted to the main handler, while listener callbacks
 * run on the worker handler. Because setup is posted, the recognizer stays null until the main
 * handler runs it, and start and cancel check for null.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.speech.SpeechRecognizer;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;

public final class RecognizerHelper {

	final Context context;

	final ActivationListener callback;

	MediaPlayer startSound;

	MediaPlayer workingSound;

	SpeechRecognizer recognizer = null;

	RecognitionListenerImpl listener;

	final Handler mainHandler;

	private HandlerThread workerThread;

	final Handler workerHandler;

	/**
	 * Read by StartSoundRunnable: the start sound plays only while this is false.
	 */
	boolean listening = false;

	/**
	 * Constructor.
	 */
	public RecognizerHelper(final Context context, final ActivationListener callback, final int bluetoothStream, final Handler mainHandler) {
		this.context = context;
		this.callback = callback;
		this.mainHandler = mainHandler;
		
		this.workerThread = new HandlerThread("recognizer_helper_working_thread");
		this.workerThread.start();
		this.workerHandler = new Handler(this.workerThread.getLooper());

		// Posted rather than run here, so the recognizer is created on the main handler's thread.
		mainHandler.post(new RecognizerSetupRunnable(this, context));
		
		startSound = AudioUtils.createRawPlayer(context, R.raw.can_speech, bluetoothStream);
		workingSound = AudioUtils.createRawPlayer(context, R.raw.working, bluetoothStream);
	}

	/**
	 * Records the flag and posts a start request whatever the value is.
	 */
	public final synchronized void setListening(final boolean listening) {
		this.listening = listening;
		this.mainHandler.post(new RecognizerStartRunnable(this));
	}

	public final synchronized void destroy() {
		
		// Quitting the worker looper drops callbacks still queued on it.
		this.workerThread.quit();
		
		if (recognizer != null) {
			recognizer.setRecognitionListener(null);
			recognizer.stopListening();
			try {
				recognizer.destroy();
			} catch (Exception e) {
				// ignore
			}
			recognizer = null;
		}
		if (startSound != null) {
			startSound.release();
			startSound = null;
		}
		if (workingSound != null) {
			workingSound.release();
			workingSound = null;
		}
	}

	public final synchronized void cancelRecognition() {
		this.mainHandler.post(new CancelRecognitionRunnable(this));
	}
}

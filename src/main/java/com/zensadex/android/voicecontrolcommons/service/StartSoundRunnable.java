/*
 * Runs on the worker thread. When the helper is not listening, it mutes the microphone, waits 200
 * ms and plays the start sound; MicUnmuteListener unmutes the microphone when playback completes,
 * so it stays muted for the whole sound.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.media.AudioManager;

final class StartSoundRunnable implements Runnable {
	
	final RecognitionListenerImpl listener;
	
	StartSoundRunnable(final RecognitionListenerImpl listener)
	{
		this.listener = listener;
	}
	
	@Override
	public final void run() {
		final RecognizerHelper helper = listener.helper;
		if (!helper.listening) {
			final AudioManager aManager = (AudioManager) helper.context.getSystemService(Context.AUDIO_SERVICE);
			aManager.setMicrophoneMute(true);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			helper.startSound.setOnCompletionListener(new MicUnmuteListener(helper));
			helper.startSound.start();
		}
	}
}

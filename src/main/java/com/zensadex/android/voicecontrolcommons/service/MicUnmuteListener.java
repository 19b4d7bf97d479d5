/*
 * Runs when the start sound finishes: it detaches itself, waits 100 ms, unmutes the microphone
 * that StartSoundRunnable muted, and waits 200 ms more, blocking the calling thread the whole
 * time.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

final class MicUnmuteListener implements MediaPlayer.OnCompletionListener {

	final RecognizerHelper helper;
	
	MicUnmuteListener(final RecognizerHelper helper) {
		this.helper = helper;
	}
	
	@Override
	public final void onCompletion(final MediaPlayer mp) {
		// StartSoundRunnable sets a new listener before each playback.
		mp.setOnCompletionListener(null);
		
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
			
		final AudioManager aManager = (AudioManager) helper.context.getSystemService(Context.AUDIO_SERVICE);
		aManager.setMicrophoneMute(false);
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
	}
}

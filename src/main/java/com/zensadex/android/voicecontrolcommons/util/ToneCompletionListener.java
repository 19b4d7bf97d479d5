package com.zensadex.android.voicecontrolcommons.util;

import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Ends a reminder tone: frees its player and the audio focus that playReminderTone requested,
 * then tells the caller's listener, if any.
 */
final class ToneCompletionListener implements MediaPlayer.OnCompletionListener {
	final MediaPlayer.OnCompletionListener listener;
	final AudioManager audioManager;

	ToneCompletionListener(MediaPlayer.OnCompletionListener listener, AudioManager audioManager) {
		this.listener = listener;
		this.audioManager = audioManager;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// playReminderTone also ends here when it failed before it had the player or the audio manager.
		if (mp != null) {
			mp.release();
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(null);
		}
		if (listener != null) {
			listener.onCompletion(mp);
		}
	}
}

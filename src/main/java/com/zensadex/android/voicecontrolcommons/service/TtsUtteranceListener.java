package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;

/**
 * Listener that abandons the audio focus when the announce utterance is
 * completed.
 * 
 */
final class TtsUtteranceListener implements TextToSpeech.OnUtteranceCompletedListener {

	/** The father service. */
	final IncomingCallService  service;
	
	/**
	 * Constructor.
	 * 
	 * @param service The father service.
	 */
	TtsUtteranceListener(final IncomingCallService service) {
		this.service = service;
	}
	
	@Override
	public final void onUtteranceCompleted(final String utteranceId) {
		// The id must match the utterance id set in IncomingCallService.announce. Other utterances
		// keep the focus.
		if("com.zensadex.android.voicecontrolcommons.AnnounceUtterance".equals(utteranceId)) {
			final AudioManager audioManager = (AudioManager)service.getSystemService(Context.AUDIO_SERVICE);
			// Focus is abandoned after each announcement, so the next repeat requests it again.
			audioManager.abandonAudioFocus(service);
		}
	}
}

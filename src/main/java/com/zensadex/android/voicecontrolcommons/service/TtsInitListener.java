/*
 * Finishes TTS setup for IncomingCallService. On success, with the app locale available, it sets
 * the language, the speech rate and the utterance listener and marks TTS READY; otherwise it marks
 * IN_ERROR with a message. In every case it then calls announce, which either speaks or releases
 * the service.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.speech.tts.TextToSpeech;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.Locale;

/**
 * Initialization listener of the {@link TextToSpeech} engine.
 * 
 */
final class TtsInitListener implements TextToSpeech.OnInitListener {

	/** The father service. */
	final IncomingCallService service;

	/**
	 * Constructor.
	 * 
	 * @param service
	 *            The father service.
	 */
	TtsInitListener(final IncomingCallService service) {
		this.service = service;
	}

	@Override
	public final void onInit(final int status) {

		// Locks the same object as the synchronized release, so tts cannot be shut down in the
		// middle of this setup.
		synchronized (this.service) {
			if (this.service.tts != null) {
				if (status == TextToSpeech.SUCCESS) {

					final Locale pl = AndroidUtils.getAppLocale(this.service);
					final int langAvailable = this.service.tts.isLanguageAvailable(pl);
					// Any of the three available results counts; missing data or an unsupported
					// language leads to the language error.
					if (langAvailable == TextToSpeech.LANG_AVAILABLE || langAvailable == TextToSpeech.LANG_COUNTRY_AVAILABLE || langAvailable == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
						this.service.tts.setLanguage(pl);
						this.service.tts.setOnUtteranceCompletedListener(new TtsUtteranceListener(this.service));
						this.service.tts.setSpeechRate(1.0f);
						this.service.ttsStatus = ServiceStatus.READY;
					} else {
						this.service.ttsStatus = ServiceStatus.IN_ERROR;
						this.service.ttsError = this.service.getString(R.string.message_errore_tts_lingua_non_supportata);
					}

				} else {
					this.service.ttsStatus = ServiceStatus.IN_ERROR;
					this.service.ttsError = this.service.getString(R.string.message_errore_tts);
				}

				this.service.announce();

			}
			// else: ignore because the service was released in the meantime
		}
	}
}

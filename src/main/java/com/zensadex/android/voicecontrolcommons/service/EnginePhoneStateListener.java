/*
 * Pauses the engine's speech handler when a call rings or goes off-hook, and resumes recognition
 * when the phone returns to idle. Pausing stores the interrupted listen or utterance in
 * pendingAction so resuming can repost it, then releases SCO, audio focus and receivers.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrolcommons.core.SpeechHandler;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class EnginePhoneStateListener extends PhoneStateListener {
	final EngineService service;

	EnginePhoneStateListener(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(final int state, final String incomingNumber) {

		DebugLog.debug("EngineService", "Call state changed: %d", state);

		switch (state) {

		case TelephonyManager.CALL_STATE_OFFHOOK:
		case TelephonyManager.CALL_STATE_RINGING:

			// This pause work runs only when isReady returns false; when it returns true, ringing
			// and off-hook change nothing here.
			if (!service.isReady()) {
				DebugLog.debug("EngineService", "Pausing recognition");
				final SpeechHandler handler = service.speechEngine;
				// The paused flag prevents a second pause, as when ringing is followed by
				// off-hook, though the releases below still run on each such event.
				if (!handler.paused) {
					handler.paused = true;
					handler.notifyPause(true);
					// remember what was interrupted so it can be resumed after the call
					if (handler.listening) {
						DebugLog.debug("Klets.SpeechHandler", "Halting listening due incoming call.");
						handler.listening = false;
						handler.pendingAction = handler.listenRunnable;
						handler.cancelRecognition();
					} else if (handler.tts.isSpeaking()) {
						DebugLog.debug("Klets.SpeechHandler", "Halting speaking due incoming call.");
						handler.pendingAction = handler.currentUtterance;
						handler.utteranceCallbacks.clear();
						handler.tts.stop();
					}
					if (handler.recognizer != null) {
						handler.cancelRecognition();
					}
					// The short tone is loaded only when SCO audio is not active.
					if (!AudioUtils.isScoActive((AudioManager) handler.context.getSystemService(Context.AUDIO_SERVICE))) {
						handler.loadShortTone(handler.context, PreferenceManager.getDefaultSharedPreferences(handler.context));
					}
				}
				service.releaseScoHandler();
				service.abandonAudioFocus();
				service.unregisterReceivers();
			}

			break;

		case TelephonyManager.CALL_STATE_IDLE:
			service.resumeRecognition(false);
			break;
		}

	}
}

/*
 * Advances the engine service one step under the service's lock. While stopping it does nothing.
 * Before the service is ready, it picks the audio stream, broadcasts a start intent carrying it
 * and creates the speech handler. Once ready, with no call active it unpauses the handler and
 * reposts any action a call interrupted; during a call it releases SCO, audio focus and receivers.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrolcommons.core.SpeechHandler;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class EngineStateRunnable implements Runnable {
	final EngineService service;

	EngineStateRunnable(final EngineService service) {
		this.service = service;
	}

	@Override
	public final void run() {

		// Synchronizing on the service keeps this step from interleaving with other code that
		// locks the same service.
		synchronized (service) {

			if (service.stopping) {

				// nothing to do while stopping

			} else if (!service.isReady()) {

				// initialization
				service.mode = AudioUtils.selectStream(service, AudioManager.STREAM_MUSIC);

				Intent intent = new Intent("com.zensadex.android.voicecontrolcommons.INTENT_START");
				intent.putExtra("stream", service.mode);
				service.dispatchIntent(intent);

				service.speechEngine = new SpeechHandler(service.getApplicationContext(), new EngineCallbackHandler(service, (byte) 0));

			} else {

				// resume engine and listener
				final TelephonyManager tmgr = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);

				if (tmgr.getCallState() == TelephonyManager.CALL_STATE_IDLE) {

					final SpeechHandler handler = service.speechEngine;

					if (handler.paused) {
						handler.paused = false;
						AudioUtils.restoreStream(handler.context, handler.streamType);

						// pendingAction is cleared before posting, so the same interrupted listen
						// or utterance cannot be resumed twice.
						if (handler.pendingAction != null) {
							handler.notifyPause(false);
							DebugLog.debug("Klets.SpeechHandler", "Resuming pending call action.");
							Runnable task = handler.pendingAction;
							handler.pendingAction = null;
							SpeechHandler.workerHandler.post(task);
						}
					}

				} else {
					service.releaseScoHandler();
					service.abandonAudioFocus();
					service.unregisterReceivers();
				}

			}

		}

	}
}

/*
 * Turns speech-engine callbacks into actions on the owning EngineService: status text, broadcast
 * intents through service.dispatchIntent, starting the engine session and ending the run. Several
 * callbacks first call broadcastStopNotification, then set a status string and dispatch one intent
 * action picked by their boolean flags. showIdle starts the session and registers a phone-state
 * listener, but only while the service is not stopping. showListening and showResult end the run
 * through teardown. Audio level and call-pause notices go to service.listener only when it is
 * non-null.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.SpeechCallback;
import com.zensadex.android.voicecontrolcommons.core.TtsError;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.ArrayList;
import java.util.Collection;

final class EngineCallbackHandler implements SpeechCallback {

    /**
     * Package-private so PauseCallRunnable can reach the service's listener through this handler.
     */
    final EngineService service;

    @Override
    public final void setVolume(float volume) {
        // With no listener attached, the level is dropped.
        if (service.listener != null)
            service.listener.onAudioLevel(volume);
    }

    @Override
    public final void showIdle() {
        // Locking the service makes the stopping check and the session start one step with respect
        // to any other code synchronized on the same service object.
        synchronized (service) {
            // Once stopping is set, no status, session start or call-state registration happens.
            if (!service.stopping) {
                service.showStatus(service.getString(R.string.status_wait));
                if (service.speechEngine != null)
                {
                    // READY is broadcast before startSession, so receivers hear it before the
                    // session begins.
                    service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_READY"));
                    service.speechEngine.startSession(service.actionId);
                    // Watch call state so the engine can pause during phone calls
                    TelephonyManager telephonyManager = ((TelephonyManager) service.getSystemService(EngineService.TELEPHONY_SERVICE));
                    // The listener is kept in service.callListener, replacing any earlier
                    // reference, and is registered only for call-state changes.
                    service.callListener = new EnginePhoneStateListener(service);
                    telephonyManager.listen(service.callListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            }
        }
    }

    @Override
    public final void showListening() {
        service.broadcastStopNotification();
        PendingIntent pi = service.speechEngine.getPendingIntent();
        DebugLog.debug(EngineService.class.getSimpleName(),
                "Stopping recognition engine due speech handler stop.");
        // With no pending intent the service tears down with true. With one, the bluetooth case
        // only stops the SCO handler and does not send the intent here. Otherwise it tears down
        // with false, sends the intent, then stops itself.
        if (pi == null)
            service.teardown(true);
        else if (pi != null) {
            if (service.scoHandler != null) {
                DebugLog.debug(EngineService.class.getSimpleName(), "Exit PendingIntent present while on bluetooth. Disconnecting before handling it.");
                service.scoHandler.stopListening();
            } else {
                DebugLog.debug(EngineService.class.getSimpleName(), "Exit PendingIntent present. Handling it.");
                service.teardown(false);
                // A failed send, such as a cancelled intent, is only logged, so stopSelf still
                // runs.
                try {
                    pi.send();
                } catch (Exception e) {
                    Log.e(EngineService.class.getSimpleName(), "Error launcing intent.", e);
                }
                service.stopSelf();
            }
        }
    }

    @Override
    public final void showChoices(final boolean allowTouch, final boolean isGoogle, final Collection<CharSequence> availableOptions) {
        // allowTouch takes precedence over isGoogle. For example, allowTouch=true and
        // isGoogle=true dispatches only PRE_LISTENING, with no hints.
        if (allowTouch) {
            service.broadcastStopNotification();
            service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_START_PRE_LISTENING"));
        } else if (isGoogle) {
            service.showStatus(service.getString(R.string.status_speak));

            final Intent intent = new Intent("com.zensadex.android.voicecontrolcommons.INTENT_START_LISTENING");
            // Copying into an ArrayList gives putExtra a Serializable list, which a plain
            // Collection does not match. A null collection throws here.
            intent.putExtra("availableActionHints", new ArrayList<CharSequence>(availableOptions));
            service.dispatchIntent(intent);
        } else {
            service.broadcastStopNotification();
            service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_STOP_LISTENING"));
        }
    }

    @Override
    public final void setBusy(final boolean toggle) {
        service.broadcastStopNotification();
        // The status text is set only when parsing starts. Stopping only broadcasts.
        if (toggle) {
            service.showStatus(service.getString(R.string.status_working));
            service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_START_PARSING"));
        } else {
            service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_STOP_PARSING"));
        }
    }

    @Override
    public final void setConfirmMode(final boolean beep) {
        service.broadcastStopNotification();
        // A beep shows the wait status and starts speaking. Otherwise it only broadcasts
        // STOP_SPEAKING.
        if (beep) {
            service.showStatus(service.getString(R.string.status_wait));
            service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_START_SPEAKING"));
        } else {
            service.dispatchIntent(new Intent("com.zensadex.android.voicecontrolcommons.INTENT_STOP_SPEAKING"));
        }
    }

    @Override
    public final void showResult(final TtsError error, final String errorPackage) {
        service.broadcastStopNotification();
        // Any error other than the two named ones, null included, falls to the
        // language-not-supported branch.
        if (error == TtsError.TTS_MISSING_DATA) {
            final Intent installIntent = new Intent(
                    "com.zensadex.android.voicecontrolcommons.INTENT_MISSING_TTS_DATA");
            installIntent.putExtra(
                    "ENGINE_PACKAGE", errorPackage);

            service.dispatchIntent(installIntent);

            // The status text is shown only when no listener is attached.
            if (service.listener == null)
                service.showStatus(service
                        .getString(R.string.message_errore_tts));
        } else if (error == TtsError.TTS_INIT_ERROR) {
            final Intent intent = new Intent("com.zensadex.android.voicecontrolcommons.INTENT_ERROR_TTS");
            service.dispatchIntent(intent);
            if (service.listener == null)
                service.showStatus(service
                        .getString(R.string.message_errore_tts));
        } else {
            final Intent intent = new Intent(
                    "com.zensadex.android.voicecontrolcommons.INTENT_TTS_LANGUAGE_NOT_SUPPORTED");
            service.dispatchIntent(intent);
            if (service.listener == null)
                service.showStatus(service
                        .getString(R.string.message_errore_tts_lingua_non_supportata));
        }
        // Every branch ends the run with teardown(true).
        service.teardown(true);
    }

    @Override
    public final void showError() {
        service.showCanSpeakActivity();
    }

    @Override
    public final void setEnabled(final boolean toggle) {
        service.broadcastStopNotification();
        // A false toggle shows no text but still posts the pause notice.
        if (toggle)
            service.showStatus(service
                    .getString(R.string.message_pause_call));
        // Posting defers onCallPaused to mainHandler's thread instead of calling it inline.
        service.mainHandler.post(new PauseCallRunnable(this));
    }

    private EngineCallbackHandler(final EngineService service) {
        this.service = service;
    }

    /**
     * Package-visible entry point. The byte argument is ignored and construction goes to the
     * private constructor.
     */
    EngineCallbackHandler(final EngineService service, final byte unused) {
        this(service);
    }

}

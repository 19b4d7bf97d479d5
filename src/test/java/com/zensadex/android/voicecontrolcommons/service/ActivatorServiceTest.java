/*
 * Exercises voice activation end to end. The widget's toggle broadcast flips the
 * enable_voice_activation preference and starts ActivatorService, which keeps Robolectric's shadow
 * speech recognizer listening for the wake phrase. Tests feed results and errors into the latest
 * recognizer. They detect a restart of listening by comparing the last recognizer intent by
 * identity: a new intent object means a new listen was started. A ringing call, an error or a
 * Bluetooth change each decide whether and when that happens.
 */
package com.zensadex.android.voicecontrolcommons.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivatorServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void widgetToggleStartsActivationAndTheWakePhraseOpensTheSession() {
		ActivatorService service = toggleOn();

		// A phrase other than the wake message starts no activity.
		hear(service, "what a nice day");
		assertNull(shadowOf(app).getNextStartedActivity());
		// The wake message from resources, lowercased as recognized speech would be, opens
		// EngineActivity.
		hear(service, app.getString(R.string.activation_voice_message).toLowerCase());
		assertEquals(EngineActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// A ringing call halts listening; it starts again once the phone is idle.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Intent listening = lastListening();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		shadowOf(Looper.getMainLooper()).idle();
		// The same intent object means listening was not restarted while the phone rings.
		assertSame(listening, lastListening());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		// Once the phone is idle a new intent appears, so listening started again.
		assertNotSame(listening, lastListening());

		// The second toggle turns activation off and stops the service.
		app.sendBroadcast(new Intent("com.zensadex.android.voicecontrol.TOGGLE_VOICE_ACTIVATION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ActivatorService.isVoiceActivationEnabled(app));
		assertEquals(ActivatorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void busyRecognizerIsRetriedAfterASecondOtherErrorsAtOnce() {
		ActivatorService service = toggleOn();
		Intent listening = lastListening();
		// A busy recognizer is not retried at once: after settling, the last intent is unchanged,
		// and only a full second of looper time brings a new listen.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
		settle(service);
		assertSame(listening, lastListening());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNotSame(listening, lastListening());

		listening = lastListening();
		// ERROR_NO_MATCH restarts listening without that delay.
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		settle(service);
		assertNotSame(listening, lastListening());
	}

	@Test
	public void bluetoothChangeReplacesTheRecognizer() {
		ActivatorService service = toggleOn();
		SpeechRecognizer old = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// The Bluetooth change broadcast makes the service destroy its recognizer and create a new
		// one, which listens again.
		app.sendBroadcast(new Intent("com.zensadex.android.voicecontrolcommons.HANDLE_BLUETOOTH_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(old).isDestroyed());
		assertNotSame(old, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		assertNotNull(lastListening());
		// Called by hand, because the test built the service itself.
		service.onDestroy();
	}

	/** Switches voice activation on as the widget does and runs the service it starts. */
	private ActivatorService toggleOn() {
		// Activation must be off at the start, so that the single toggle turns it on.
		assertFalse(ActivatorService.isVoiceActivationEnabled(app));
		app.sendBroadcast(new Intent("com.zensadex.android.voicecontrol.TOGGLE_VOICE_ACTIVATION"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("enable_voice_activation", false));
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ActivatorService.class.getName(), start.getComponent().getClassName());
		// Created from the exact intent the receiver started, as the system would do.
		ActivatorService service = Robolectric.buildService(ActivatorService.class, start).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		// A recognizer intent exists only once the service has started listening.
		assertNotNull(lastListening());
		return service;
	}

	private void hear(ActivatorService service, String phrase) {
		Bundle results = new Bundle();
		// A one-item list under RESULTS_RECOGNITION, the key the recognition results are read
		// from.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(phrase)));
		shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
		settle(service);
	}

	/** Runs the recognizer helper's worker, then what it posted to the main thread. */
	private void settle(ActivatorService service) {
		shadowOf(service.callMonitor.workerHandler.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent lastListening() {
		// Each new listen records a new intent object, which is what the identity comparisons in
		// the tests rely on.
		return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).getLastRecognizerIntent();
	}
}

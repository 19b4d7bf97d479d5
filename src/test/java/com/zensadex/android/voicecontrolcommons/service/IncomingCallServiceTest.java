/*
 * These tests drive the incoming-call announcement end to end under Robolectric. A ringing
 * phone-state broadcast reaches a receiver, which starts IncomingCallService_. The announce helper
 * then runs that service by hand, completes the text-to-speech engine's start-up and reads back
 * what was spoken. setUp seeds one contact and makes the app locale available to the shadowed
 * speech engine. The tests cover a contact's name, an unknown number spoken digit by digit, no
 * service at all without a headset, and an off-hook broadcast that tears everything down.
 * lastService is written by announce and read by the answering test.
 */
package com.zensadex.android.voicecontrolcommons.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Only 5551234 matches this contact, so ringing it expects "Mary Smith" and ringing
		// 5550000 finds no name.
		PhoneData.contacts().contact(1, "Mary Smith", Phone.CONTENT_ITEM_TYPE, "5551234");
		// Registers the app's locale as available in the shadowed engine, so a language check on
		// that locale succeeds.
		ShadowTextToSpeech.addLanguageAvailability(AndroidUtils.getAppLocale(app));
	}

	@Test
	public void ringingCallFromAContactSpeaksTheName() throws Exception {
		// Turning this preference off lets the announcement run with no headset connected. The
		// test without a headset leaves it at its default and sees no service start.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("announce_incoming_call_name_only_bluetooth", false).commit();
		assertEquals("Mary Smith", announce("5551234"));
	}

	@Test
	public void unknownNumberIsSpokenAsDigits() throws Exception {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
		// With the preference left at its default, a wired headset is enough for the announcement.
		// An unmatched number is spoken digit by digit, each digit followed by a space, so
		// "5550000" becomes "5 5 5 0 0 0 0 ".
		assertEquals("5 5 5 0 0 0 0 ", announce("5550000"));
	}

	@Test
	public void noAnnouncementWithoutHeadsetWhenLimitedToBluetooth() {
		// This uses the default preference with no headset, so the receiver starts nothing and the
		// queue of started services stays empty.
		ring("5551234");
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void answeringTheCallEndsTheAnnouncements() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("announce_incoming_call_name_only_bluetooth", false).commit();
		// announce stores the service it built in lastService; it and the engine are captured
		// before the call is answered so they can be checked afterwards.
		announce("5551234");
		IncomingCallService service = lastService;
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		// Delivers the off-hook broadcast. The test then expects the engine shut down, the service
		// stopped by itself and no alarm left scheduled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(tts).isShutdown());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
	}

	private IncomingCallService lastService;

	/** Rings the phone, runs the service that the receiver starts and returns what it speaks. */
	private String announce(String number) throws Exception {
		ring(number);
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(IncomingCallService_.class.getName(), start.getComponent().getClassName());
		// Robolectric only records a started service, so the test creates it and runs
		// onStartCommand itself, with flags 0 and start id 1.
		lastService = Robolectric.buildService(IncomingCallService_.class, start).create().startCommand(0, 1).get();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadowed engine never finishes initializing on its own; calling the listener with
		// SUCCESS is what lets speech begin.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// The contact lookup runs on a background thread, the announcement on the main thread.
		Ui.await(() -> shadowOf(tts).getLastSpokenText() != null);
		return shadowOf(tts).getLastSpokenText();
	}

	private void ring(String number) {
		// Sets the telephony manager's own call state as well, so any code that queries
		// TelephonyManager agrees with the broadcast extras.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, number);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Runs the queued broadcast so the receiver handles the ringing state before the caller
		// checks started services.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

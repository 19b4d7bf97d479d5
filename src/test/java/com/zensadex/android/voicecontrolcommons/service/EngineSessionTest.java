/*
 * Runs whole voice sessions against EngineService. Each test seeds the phone's data through
 * PhoneData or Device and starts the service as the session screen would. It then feeds recognized
 * phrases with say() and waits on what text-to-speech speaks, on the events sent to the screen
 * listener, on the chat log and on the service stopping itself. Because answers arrive later,
 * checks wait: answered() polls the spoken list while idling the main looper, and Ui.await waits
 * on other conditions. service and tts are set by startSession and read by every later step; the
 * After method ends whichever service a test started.
 */
package com.zensadex.android.voicecontrolcommons.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A voice session as the session screen runs it: the engine service started and bound, the phone's
 * speech recognizer and text-to-speech played by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionTest {

	/**
	 * Prefix cut from each event action, so events are recorded by short names such as
	 * INTENT_START.
	 */
	private static final String EVENT = "com.zensadex.android.voicecontrolcommons.";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Copy-on-write, so the list can be read while dispatchIntent may still add to it.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private EngineService service;
	private ShadowTextToSpeech tts;

	@Before
	public void thePhoneHasARecognizer() {
		Device.recognizer();
		pref("firstTime.welcomeMessagePlayed", true);
	}

	@After
	public void endTheSession() throws Exception {
		// Runs after every test, failed ones included.
		Device.end(service);
	}

	private void pref(String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, value).commit();
	}

	/** The session screen's part: it receives the engine's events. */
	private final EngineEventListener screen = new EngineEventListener() {
		@Override
		public void onAudioLevel(float volume) {
		}

		@Override
		public void onCallPaused() {
		}

		@Override
		public void dispatchIntent(Intent event) {
			// Keeps only the part of the action after the shared prefix.
			events.add(event.getAction().substring(EVENT.length()));
		}
	};

	/** Starts the engine and binds it as the session screen does, then brings up text-to-speech. */
	private void startSession() throws Exception {
		Intent intent = new Intent(app, EngineService.class);
		service = Robolectric.buildService(EngineService.class, intent).create().startCommand(0, 1).get();
		// onBind is called by hand, then the listener set before startRecognition, so the screen
		// receives the start events the greeting test checks.
		service.onBind(intent);
		service.setListener(screen);
		// the session screen's connection starts the recognition once bound
		service.startRecognition();
		// tts is assigned only here, so answered() and every spoken-text check need startSession
		// first.
		tts = Device.speaking(service);
	}

	private void startListening() throws Exception {
		startSession();
		// Waits until the engine reports it is listening, the state in which say() is used.
		Ui.await(() -> service.speechEngine.listening);
	}

	private void say(String... heard) throws Exception {
		Device.say(service, heard);
	}

	private void answered(String text) throws Exception {
		// The expected text is normalized the same way, so a resource string compares equal to
		// what text-to-speech received.
		final String spoken = VoiceTextUtils.normalizeSentence(text);
		// Up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so that
		// posted speech gets spoken.
		for (int i = 0; i < 500 && !tts.getSpokenTextList().contains(spoken); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(tts.getSpokenTextList() + " has no " + spoken, tts.getSpokenTextList().contains(spoken));
	}

	private List<String> chatLog() {
		List<String> lines = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(ChatLogContract.getContentUri(app), new String[] { "log_source", "log_text" }, null, null, null);
		while (c.moveToNext()) {
			// log_source 1 marks a user line; every other value is shown as the app.
			lines.add((c.getInt(0) == 1 ? "user: " : "app: ") + c.getString(1));
		}
		c.close();
		return lines;
	}

	@Test
	public void theSessionGreetsAndListens() throws Exception {
		startListening();
		// The greeting is either of two phrases, so both are accepted.
		assertTrue(tts.getSpokenTextList().get(0).matches("Hello, what can I do for you\\?|Hi, I am listening\\."));
		assertTrue(events.containsAll(Arrays.asList("INTENT_START", "INTENT_READY", "INTENT_START_SPEAKING", "INTENT_STOP_SPEAKING")));
		ShadowSpeechRecognizer recognizer = Shadow.extract(service.speechEngine.recognizer);
		assertEquals("android.speech.action.RECOGNIZE_SPEECH", recognizer.getLastRecognizerIntent().getAction());
		// Before anything is said, the greeting is the only logged line.
		assertEquals(1, chatLog().size());
	}

	@Test
	public void theStoredLanguageIsUsedFromTheAppsStart() throws Exception {
		// Stored before app.onCreate, so the app reads it during its own startup.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("language", "it").commit();
		// the app starts again, as after the phone restarts: nothing opens the settings screen
		app.onCreate();
		// the phone's text-to-speech speaks the app's language
		ShadowTextToSpeech.addLanguageAvailability(AndroidUtils.getAppLocale(app));
		startListening();
		assertEquals("it", AndroidUtils.getAppLocale(app).getLanguage());
		ShadowSpeechRecognizer recognizer = Shadow.extract(service.speechEngine.recognizer);
		// The recognizer intent carries the stored language, not the device default.
		assertEquals("it", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
	}

	@Test
	public void whatTimeIsItIsAnsweredWithTheTimeAndLogged() throws Exception {
		startListening();
		// The format follows the device's 24-hour setting; the time is read before and after the
		// answer, so a minute that turns over during the test still passes.
		SimpleDateFormat clock = new SimpleDateFormat(DateFormat.is24HourFormat(app) ? "H:mm" : "h:mm", Locale.US);
		String before = clock.format(new Date());
		say("what time is it");
		Ui.await(() -> tts.getLastSpokenText().startsWith("It is "));
		String answer = tts.getLastSpokenText();
		assertTrue(answer, answer.contains(before) || answer.contains(clock.format(new Date())));
		// a one-shot command ends the session
		Ui.await(() -> shadowOf(service).isStoppedBySelf());
		List<String> log = chatLog();
		// Row 0 is the greeting, so the command and its answer are rows 1 and 2; the user's line
		// is logged capitalized.
		assertTrue(log.get(1).startsWith("user: ") && log.get(1).contains("What time is it"));
		assertEquals("app: " + answer, log.get(2));
	}

	@Test
	public void helpSpeaksTheCommandsAndListensAgain() throws Exception {
		startListening();
		say("help");
		Ui.await(() -> tts.getLastSpokenText().startsWith("You can say: "));
		assertTrue(tts.getLastSpokenText().contains("what time is it"));
		// Help doesn't end the session: the engine goes back to listening.
		Ui.await(() -> service.speechEngine.listening);
	}

	@Test
	public void quitEndsTheSessionAndStopsTheService() throws Exception {
		startListening();
		say("quit");
		answered(app.getString(R.string.action_exit_message));
		Ui.await(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(events.contains("INTENT_STOP"));
		// running is a static flag, which is false once the service has stopped.
		assertFalse(EngineService.running);
	}

	@Test
	public void aConfirmationWaitsForYesOrNo() throws Exception {
		// With confirmation asked for every command, the time answer waits on a yes.
		pref("conferma_solo_in_dubbio", false);
		startListening();
		say("what time is it");
		answered("Did you say what time is it?");
		say("no");
		// A no makes the engine ask for the command again instead of running it.
		answered(app.getString(R.string.ripetere_azione));
		assertFalse(tts.getLastSpokenText().startsWith("It is"));

		say("what time is it");
		// A lastIndexOf above 2 means the second confirmation prompt was spoken, not just the
		// first one still in the list.
		Ui.await(() -> tts.getSpokenTextList().lastIndexOf("Did you say what time is it?") > 2);
		say("yes");
		Ui.await(() -> tts.getLastSpokenText().startsWith("It is "));
	}

	@Test
	public void aMissingParameterIsAskedForAndTheAnswerTaken() throws Exception {
		PhoneData.sms();
		startListening();
		say("reply");
		// reply lacks its text, so the engine asks for it, then reads the answer back for
		// confirmation.
		answered("What do you want to reply?");
		say("see you soon");
		answered("The text of the reply: see you soon. Is that right?");
		say("yes");
		// The SMS store set up by PhoneData.sms() holds no message to reply to, so the action ends
		// with its no-SMS message and the session keeps listening.
		answered(app.getString(R.string.action_reply_last_message_no_sms));
		Ui.await(() -> service.speechEngine.listening);
	}

	@Test
	public void anEventSaidWithItsDateIsSavedWithoutAskingWhen() throws Exception {
		final PhoneData calendar = PhoneData.calendar().row("calendars", "_id", 1, "name", "Home", "calendar_access_level", 700);
		startListening();
		say("add an event dentist on tomorrow at 5 pm");
		Ui.await(() -> tts.getLastSpokenText().startsWith("Did you say"));
		say("yes");
		// Waits until the confirmed event has been written to the calendar's events table.
		Ui.await(() -> calendar.rows("events").getCount() == 1);

		Cursor event = calendar.rows("events");
		event.moveToFirst();
		assertEquals("dentist", event.getString(event.getColumnIndex("title")));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// 5 pm tomorrow, compared to the minute: both millisecond times are divided by 60000, so
		// leftover seconds and milliseconds don't matter.
		tomorrow.set(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH), 17, 0, 0);
		assertEquals(tomorrow.getTimeInMillis() / 60000, event.getLong(event.getColumnIndex("dtstart")) / 60000);
		// The date and time in the phrase fill the parameter, so the engine never asks for them.
		assertFalse(tts.getSpokenTextList().contains("When?"));
	}

	@Test
	public void oneOfSeveralResultsIsChosenByNumber() throws Exception {
		PhoneData.contacts().contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234")
				.contact(2, "Mario Bianchi", Phone.CONTENT_ITEM_TYPE, "5559876");
		// Installs an app that handles ACTION_CALL for tel URIs, so the call has somewhere to go.
		Device.install("com.example.dialer", Intent.ACTION_CALL, "tel");

		startListening();
		say("call mario");
		// Both contacts match mario, so the engine lists them with numbers.
		Ui.await(() -> tts.getLastSpokenText().matches(".*Say the number or the name: 1, mario rossi.*; 2, mario bianchi.*"));
		say("number 2");
		answered("Calling mario bianchi.");
		Ui.await(() -> shadowOf(service).isStoppedBySelf());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		// The dialed number is the second contact's, as chosen.
		assertEquals("tel:5559876", started.getDataString());
	}

	@Test
	public void aRecognizerErrorIsToldAndListeningResumes() throws Exception {
		startListening();
		ShadowSpeechRecognizer recognizer = Shadow.extract(service.speechEngine.recognizer);
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		// The no-match error is spoken to the user, then listening resumes.
		answered(app.getString(R.string.errore_nessuna_corrispondenza));
		Ui.await(() -> service.speechEngine.listening);
	}

	@Test
	public void aThirdUnknownPhraseOffersHelp() throws Exception {
		startListening();
		for (int i = 0; i < 3; i++) {
			say("bananas are yellow");
			// The greeting is the first spoken text, so after phrase i the list holds i + 2
			// entries: phrase 0 waits for 2, phrase 2 for 4.
			final int heard = i + 2;
			Ui.await(() -> tts.getSpokenTextList().size() == heard);
		}
		// Only the third unrecognized phrase gets the reply that offers help.
		assertEquals(app.getString(R.string.recognition_command_not_recognized_with_help), tts.getLastSpokenText());
	}

	@Test
	public void aPhoneCallPausesTheSessionAndItsEndResumesListening() throws Exception {
		startListening();
		// The call listener is invoked directly, and the pause is checked right after, so it must
		// take effect within the call.
		service.callListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertTrue(service.speechEngine.paused);
		assertFalse(service.speechEngine.listening);

		service.callListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		// Resuming happens later, so it is awaited.
		Ui.await(() -> !service.speechEngine.paused && service.speechEngine.listening);
	}

	@Test
	public void withoutARecognizerTheScreenIsTold() throws Exception {
		// Removing the recognizer service from the package manager leaves the phone with none.
		shadowOf(app.getPackageManager()).removeService(Device.RECOGNIZER);
		Intent intent = new Intent(app, EngineService.class);
		service = Robolectric.buildService(EngineService.class, intent).create().startCommand(0, 1).get();
		// Set without onBind; the screen still receives INTENT_MISSING_RECOGNIZER.
		service.setListener(screen);
		service.startRecognition();
		Ui.await(() -> events.contains("INTENT_MISSING_RECOGNIZER"));
		// No speech engine is created when there is no recognizer.
		assertEquals(null, service.speechEngine);
	}
}

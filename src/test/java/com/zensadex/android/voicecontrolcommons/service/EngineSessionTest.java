package com.zensadex.android.voicecontrolcommons.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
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
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A voice session as the session screen runs it: the engine service started and bound, the phone's
 * speech recognizer and text-to-speech played by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSessionTest {

	private static final String EVENT = "com.zensadex.android.voicecontrolcommons.";
	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private EngineService service;
	private ShadowTextToSpeech tts;

	@Before
	public void thePhoneHasARecognizer() {
		ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
		shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		pref("firstTime.welcomeMessagePlayed", true);
	}

	@After
	public void endTheSession() throws Exception {
		// the last answer is spoken to its end before the engine is released
		for (int i = 0; i < 20; i++) {
			idle();
		}
		if (service != null && EngineService.running) {
			service.stop();
			idle();
		}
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
			events.add(event.getAction().substring(EVENT.length()));
		}
	};

	private static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(10);
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			idle();
		}
		assertTrue(done.call());
	}

	/** Starts the engine and binds it as the session screen does, then brings up text-to-speech. */
	private void startSession() throws Exception {
		Intent intent = new Intent(app, EngineService.class);
		service = Robolectric.buildService(EngineService.class, intent).create().startCommand(0, 1).get();
		service.onBind(intent);
		service.setListener(screen);
		// the session screen's connection starts the recognition once bound
		service.startRecognition();
		waitFor(() -> service.speechEngine != null);
		tts = shadowOf(service.speechEngine.tts);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	private void startListening() throws Exception {
		startSession();
		waitFor(() -> service.speechEngine.listening);
	}

	/** The user speaks; the recognizer hears the given alternatives. */
	private void say(String... heard) throws Exception {
		waitFor(() -> service.speechEngine.listening);
		ShadowSpeechRecognizer recognizer = Shadow.extract(service.speechEngine.recognizer);
		recognizer.triggerOnEndOfSpeech();
		waitFor(() -> !service.speechEngine.listening);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(heard)));
		recognizer.triggerOnResults(results);
	}

	private void answered(String text) throws Exception {
		final String spoken = VoiceTextUtils.normalizeSentence(text);
		for (int i = 0; i < 500 && !tts.getSpokenTextList().contains(spoken); i++) {
			idle();
		}
		assertTrue(tts.getSpokenTextList() + " has no " + spoken, tts.getSpokenTextList().contains(spoken));
	}

	private List<String> chatLog() {
		List<String> lines = new ArrayList<String>();
		Cursor c = app.getContentResolver().query(ChatLogContract.getContentUri(app), new String[] { "log_source", "log_text" }, null, null, null);
		while (c.moveToNext()) {
			lines.add((c.getInt(0) == 1 ? "user: " : "app: ") + c.getString(1));
		}
		c.close();
		return lines;
	}

	@Test
	public void theSessionGreetsAndListens() throws Exception {
		startListening();
		assertTrue(tts.getSpokenTextList().get(0).matches("Hello, what can I do for you\\?|Hi, I am listening\\."));
		assertTrue(events.containsAll(Arrays.asList("INTENT_START", "INTENT_READY", "INTENT_START_SPEAKING", "INTENT_STOP_SPEAKING")));
		ShadowSpeechRecognizer recognizer = Shadow.extract(service.speechEngine.recognizer);
		assertEquals("android.speech.action.RECOGNIZE_SPEECH", recognizer.getLastRecognizerIntent().getAction());
		assertEquals(1, chatLog().size());
	}

	@Test
	public void whatTimeIsItIsAnsweredWithTheTimeAndLogged() throws Exception {
		startListening();
		SimpleDateFormat clock = new SimpleDateFormat(DateFormat.is24HourFormat(app) ? "H:mm" : "h:mm", Locale.US);
		String before = clock.format(new Date());
		say("what time is it");
		waitFor(() -> tts.getLastSpokenText().startsWith("It is "));
		String answer = tts.getLastSpokenText();
		assertTrue(answer, answer.contains(before) || answer.contains(clock.format(new Date())));
		// a one-shot command ends the session
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		List<String> log = chatLog();
		assertTrue(log.get(1).startsWith("user: ") && log.get(1).contains("What time is it"));
		assertEquals("app: " + answer, log.get(2));
	}

	@Test
	public void helpSpeaksTheCommandsAndListensAgain() throws Exception {
		startListening();
		say("help");
		waitFor(() -> tts.getLastSpokenText().startsWith("You can say: "));
		assertTrue(tts.getLastSpokenText().contains("what time is it"));
		waitFor(() -> service.speechEngine.listening);
	}

	@Test
	public void quitEndsTheSessionAndStopsTheService() throws Exception {
		startListening();
		say("quit");
		answered(app.getString(R.string.action_exit_message));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(events.contains("INTENT_STOP"));
		assertFalse(EngineService.running);
	}

	@Test
	public void aConfirmationWaitsForYesOrNo() throws Exception {
		pref("conferma_solo_in_dubbio", false);
		startListening();
		say("what time is it");
		answered("Did you say what time is it?");
		say("no");
		answered(app.getString(R.string.ripetere_azione));
		assertFalse(tts.getLastSpokenText().startsWith("It is"));

		say("what time is it");
		waitFor(() -> tts.getSpokenTextList().lastIndexOf("Did you say what time is it?") > 2);
		say("yes");
		waitFor(() -> tts.getLastSpokenText().startsWith("It is "));
	}

	@Test
	public void aMissingParameterIsAskedForAndTheAnswerTaken() throws Exception {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		startListening();
		say("reply");
		answered("What do you want to reply?");
		say("see you soon");
		answered("The text of the reply: see you soon. Is that right?");
		say("yes");
		answered(app.getString(R.string.action_reply_last_message_no_sms));
		waitFor(() -> service.speechEngine.listening);
	}

	@Test
	public void oneOfSeveralResultsIsChosenByNumber() throws Exception {
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		contacts.add(1, "Mario Rossi", "5551234");
		contacts.add(2, "Mario Bianchi", "5559876");
		ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
		IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
		call.addCategory(Intent.CATEGORY_DEFAULT);
		call.addDataScheme("tel");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, call);

		startListening();
		say("call mario");
		waitFor(() -> tts.getLastSpokenText().matches(".*Say the number or the name: 1, mario rossi.*; 2, mario bianchi.*"));
		say("number 2");
		answered("Calling mario bianchi.");
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, started.getAction());
		assertEquals("tel:5559876", started.getDataString());
	}

	@Test
	public void aRecognizerErrorIsToldAndListeningResumes() throws Exception {
		startListening();
		ShadowSpeechRecognizer recognizer = Shadow.extract(service.speechEngine.recognizer);
		recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		answered(app.getString(R.string.errore_nessuna_corrispondenza));
		waitFor(() -> service.speechEngine.listening);
	}

	@Test
	public void aThirdUnknownPhraseOffersHelp() throws Exception {
		startListening();
		for (int i = 0; i < 3; i++) {
			say("bananas are yellow");
			final int heard = i + 2;
			waitFor(() -> tts.getSpokenTextList().size() == heard);
		}
		assertEquals(app.getString(R.string.recognition_command_not_recognized_with_help), tts.getLastSpokenText());
	}

	@Test
	public void aPhoneCallPausesTheSessionAndItsEndResumesListening() throws Exception {
		startListening();
		service.callListener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertTrue(service.speechEngine.paused);
		assertFalse(service.speechEngine.listening);

		service.callListener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		waitFor(() -> !service.speechEngine.paused && service.speechEngine.listening);
	}

	@Test
	public void withoutARecognizerTheScreenIsTold() throws Exception {
		shadowOf(app.getPackageManager()).removeService(new ComponentName("com.example.speech", "com.example.speech.Recognizer"));
		Intent intent = new Intent(app, EngineService.class);
		service = Robolectric.buildService(EngineService.class, intent).create().startCommand(0, 1).get();
		service.setListener(screen);
		service.startRecognition();
		waitFor(() -> events.contains("INTENT_MISSING_RECOGNIZER"));
		assertEquals(null, service.speechEngine);
	}

	/** The phone's SMS inbox, empty. */
	public static class Inbox extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return new MatrixCursor(projection);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's contacts: their data rows, a name and a phone number each. */
	public static class Contacts extends Inbox {
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			db.execSQL("create table data (contact_id integer, lookup, mimetype, display_name, data1, data2, data3, data5,"
					+ " raw_contact_id integer, name_raw_contact_id integer, has_phone_number integer, in_visible_group integer)");
			return true;
		}

		void add(int id, String name, String number) {
			for (String[] data : new String[][] { { StructuredName.CONTENT_ITEM_TYPE, name }, { Phone.CONTENT_ITEM_TYPE, number } }) {
				ContentValues row = new ContentValues();
				row.put("contact_id", id);
				row.put("lookup", "key" + id);
				row.put("mimetype", data[0]);
				row.put("display_name", name);
				row.put("data1", data[1]);
				row.put("data2", 2);
				row.put("raw_contact_id", id);
				row.put("name_raw_contact_id", id);
				row.put("has_phone_number", 1);
				db.insert("data", null, row);
			}
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("data", projection, selection, args, null, null, sortOrder);
		}
	}
}

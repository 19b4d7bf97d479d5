package com.zensadex.android.voicecontrolcommons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.view.VisualizerView;
import com.zensadex.android.voicecontrolcommons.service.EngineService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

	private static final String EVENT = "com.zensadex.android.voicecontrolcommons.";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<EngineService> service;

	@Before
	public void thePhoneHoldsTheEngineService() {
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula_2.accepted", true).commit();
		service = Robolectric.buildService(EngineService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), service.get().onBind(null));
	}

	@After
	public void theEngineStops() throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (EngineService.running) {
			service.get().stop();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 50 && !done.call(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	/** Starts the session screen; the phone hands the service its start before the binding connects. */
	private EngineActivity startSession(Intent intent) throws Exception {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class, intent).create();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(EngineService.class.getName(), start.getComponent().getClassName());
		service.withIntent(start).startCommand(0, 1);
		final EngineActivity activity = controller.start().resume().visible().get();
		waitFor(() -> activity.engineService != null && activity.chatAdapter != null);
		return activity;
	}

	private void send(String event, EngineActivity activity) {
		service.get().dispatchIntent(new Intent(EVENT + event));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSessionScreenFollowsTheEngineStates() throws Exception {
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		TextView status = (TextView) activity.findViewById(R.id.txtEngineStatus);
		assertEquals(app.getString(R.string.status_wait), status.getText().toString());

		ArrayList<CharSequence> hints = new ArrayList<CharSequence>(Arrays.asList("what time is it", "call mum"));
		service.get().dispatchIntent(new Intent(EVENT + "INTENT_START_LISTENING").putCharSequenceArrayListExtra("availableActionHints", hints));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.status_speak), status.getText().toString());
		assertEquals(Color.rgb(0, 120, 0), status.getCurrentTextColor());
		assertTrue(activity.chatAdapter.showHint);
		assertTrue(activity.chatAdapter.hintText.toString().contains("call mum"));

		send("INTENT_STOP_LISTENING", activity);
		assertEquals("", status.getText().toString());
		assertFalse(activity.chatAdapter.showHint);

		VisualizerView visualizer = (VisualizerView) activity.findViewById(R.id.visualizerView1);
		activity.onAudioLevel(-42.7f);
		assertTrue(visualizer.levelsEnabled && visualizer.mirrored);
		assertEquals(42, app.getSharedPreferences("visualizerInfo", 0).getInt("maxRecognitionDb", 0));

		send("INTENT_START_PARSING", activity);
		assertEquals(app.getString(R.string.status_working), status.getText().toString());
		assertTrue(visualizer.animating);

		send("INTENT_STOP", activity);
		assertTrue(activity.isFinishing());
	}

	private void recognizerInstalled() {
		ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
		shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTime.welcomeMessagePlayed", true).commit();
	}

	/** The session runs with the phone's recognizer; its text-to-speech comes up. */
	private ShadowTextToSpeech runEngine() throws Exception {
		final EngineService engine = service.get();
		waitFor(() -> engine.speechEngine != null);
		ShadowTextToSpeech tts = shadowOf(engine.speechEngine.tts);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	private void say(String heard) throws Exception {
		final EngineService engine = service.get();
		waitFor(() -> engine.speechEngine.listening);
		ShadowSpeechRecognizer recognizer = Shadow.extract(engine.speechEngine.recognizer);
		recognizer.triggerOnEndOfSpeech();
		waitFor(() -> !engine.speechEngine.listening);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(heard)));
		recognizer.triggerOnResults(results);
	}

	/** The footer row of the chat: hints, choices and the Yes/No of a confirmation. */
	private static View footer(EngineActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lstEngineChatLog);
		return activity.chatAdapter.getView(activity.chatAdapter.getCount() - 1, null, list);
	}

	@Test
	public void theYesButtonAnswersTheEnginesConfirmation() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("conferma_solo_in_dubbio", false).commit();
		recognizerInstalled();
		final EngineActivity activity = startSession(new Intent());
		final ShadowTextToSpeech tts = runEngine();
		say("what time is it");
		waitFor(() -> activity.chatAdapter.hasConfirm);
		assertTrue(activity.chatAdapter.confirmText.toString().contains("what time is it"));

		footer(activity).findViewById(R.id.btnPositive).performClick();
		assertFalse(activity.chatAdapter.hasConfirm);
		waitFor(() -> tts.getLastSpokenText().startsWith("It is "));
	}

	@Test
	public void aChoiceButtonPicksOneOfSeveralResults() throws Exception {
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		contacts.add(1, "Mario Rossi", "5551234");
		contacts.add(2, "Mario Bianchi", "5559876");
		ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Call");
		IntentFilter call = new IntentFilter(Intent.ACTION_CALL);
		call.addCategory(Intent.CATEGORY_DEFAULT);
		call.addDataScheme("tel");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, call);
		recognizerInstalled();
		final EngineActivity activity = startSession(new Intent());
		final ShadowTextToSpeech tts = runEngine();
		say("call mario");
		waitFor(() -> activity.chatAdapter.hasChoices);
		assertTrue(activity.chatAdapter.choices[1].toString().startsWith("2 - Mario bianchi"));

		ViewGroup buttons = (ViewGroup) footer(activity).findViewById(R.id.lnrChoiceItems);
		assertEquals(2, buttons.getChildCount());
		buttons.getChildAt(1).performClick();
		waitFor(() -> "Calling mario bianchi.".equals(tts.getLastSpokenText()));
	}

	/** The phone's contacts: a name and a phone number each. */
	public static class Contacts extends ContentProvider {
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

	@Test
	public void aMissingRecognizerIsOfferedForInstallAndEndsTheSession() throws Exception {
		EngineActivity activity = startSession(new Intent().putExtra(EVENT + "EXTRA_ACTION_ID", "timeAction"));
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_installa_recognizer), shadowOf(offer).getMessage());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.google.android.voicesearch", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMenuAsksBeforeLeavingTheSessionForTheMainScreen() throws Exception {
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.optQuickHelp).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.optOpenMainScreen));
		assertFalse(activity.isFinishing());

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_open_main_screen), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zensadex.android.voicecontrolcommons.activity.main.MainActivity", main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra("EXTRA_NO_AUTOSTART", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingVoiceDataOpensTheInstallerOfTheEngineThatLacksIt() throws Exception {
		ComponentName installer = new ComponentName("com.example.tts", "com.example.tts.Install");
		IntentFilter install = new IntentFilter("android.speech.tts.engine.INSTALL_TTS_DATA");
		install.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, install);
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		service.get().dispatchIntent(new Intent(EVENT + "INTENT_MISSING_TTS_DATA").putExtra("ENGINE_PACKAGE", "com.example.tts"));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", started.getAction());
		assertEquals("com.example.tts", started.getPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anErrorEventStaysOnScreenUntilAcknowledged() throws Exception {
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		send("INTENT_ERROR_TTS", activity);
		assertEquals(app.getString(R.string.message_errore_tts), ShadowToast.getTextOfLatestToast());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_errore_tts), shadowOf(error).getMessage());

		send("INTENT_STOP", activity);
		assertFalse(activity.isFinishing());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}

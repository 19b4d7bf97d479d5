/*
 * Robolectric tests that drive the engine session screen against a real engine service built
 * inside the test. Setup stores the licence flag, creates the service and registers its binder, so
 * the activity's bind call reaches this same instance. Each test opens the screen through
 * startSession, which passes the service the start command the activity issued before the screen
 * resumes. The test then feeds engine events through the service's dispatchIntent and idles the
 * main looper, so it can check the status text, the chat footer, dialogs and finishing. Teardown
 * hands the service to Device.end.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {

	/**
	 * Prefix shared by engine event actions and extra keys; callers append a suffix such as
	 * "INTENT_STOP" or "EXTRA_ACTION_ID".
	 */
	private static final String EVENT = "com.zensadex.android.voicecontrolcommons.";
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<EngineService> service;

	@Before
	public void thePhoneHoldsTheEngineService() {
		// Written with commit, which stores it synchronously, so the flag is in place before the
		// service and the screen are created.
		app.getSharedPreferences("eula", 0).edit().putBoolean("eula_2.accepted", true).commit();
		service = Robolectric.buildService(EngineService.class).create();
		// Robolectric hands this binder to any bindService call for the EngineService component,
		// so the activity connects to the service built above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), service.get().onBind(null));
	}

	@After
	public void theEngineStops() throws Exception {
		// Runs after every test, failing ones included, so the service built in setup is always
		// passed to Device.end.
		Device.end(service.get());
	}

	/** Starts the session screen; the phone hands the service its start before the binding connects. */
	private EngineActivity startSession(Intent intent) throws Exception {
		// Only create runs here, so the start request the activity made during onCreate can be
		// taken from the started-service queue before the screen resumes.
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class, intent).create();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(EngineService.class.getName(), start.getComponent().getClassName());
		// Delivers that start intent to the test's service with flags 0 and start id 1, the same
		// path the phone would take.
		service.withIntent(start).startCommand(0, 1);
		final EngineActivity activity = controller.start().resume().visible().get();
		// Binding and adapter setup complete asynchronously; the tests read both fields, so this
		// waits until neither is null.
		Ui.await(() -> activity.engineService != null && activity.chatAdapter != null);
		return activity;
	}

	/**
	 * Idling the main looper runs the work the event posts, so assertions right after a call see
	 * the updated screen.
	 */
	private void send(String event, EngineActivity activity) {
		service.get().dispatchIntent(new Intent(EVENT + event));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theSessionScreenFollowsTheEngineStates() throws Exception {
		// The service's started flag is set directly before the screen opens, as in the other
		// tests that only feed events.
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		TextView status = (TextView) activity.findViewById(R.id.txtEngineStatus);
		// Straight after connecting, the status line shows the waiting text.
		assertEquals(app.getString(R.string.status_wait), status.getText().toString());

		ArrayList<CharSequence> hints = new ArrayList<CharSequence>(Arrays.asList("what time is it", "call mum"));
		// The listening event carries the hints as a CharSequence list under
		// "availableActionHints"; the footer hint must include them.
		service.get().dispatchIntent(new Intent(EVENT + "INTENT_START_LISTENING").putCharSequenceArrayListExtra("availableActionHints", hints));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.status_speak), status.getText().toString());
		// While listening, the status is drawn in the dark green rgb(0, 120, 0).
		assertEquals(Color.rgb(0, 120, 0), status.getCurrentTextColor());
		assertTrue(activity.chatAdapter.showHint);
		assertTrue(activity.chatAdapter.hintText.toString().contains("call mum"));

		send("INTENT_STOP_LISTENING", activity);
		// Stopping clears the status text to empty and hides the hint row.
		assertEquals("", status.getText().toString());
		assertFalse(activity.chatAdapter.showHint);

		VisualizerView visualizer = (VisualizerView) activity.findViewById(R.id.visualizerView1);
		// The level -42.7 must be kept as maxRecognitionDb 42, its magnitude with the fraction
		// dropped, and it switches the visualizer to mirrored level drawing.
		activity.onAudioLevel(-42.7f);
		assertTrue(visualizer.levelsEnabled && visualizer.mirrored);
		assertEquals(42, app.getSharedPreferences("visualizerInfo", 0).getInt("maxRecognitionDb", 0));

		send("INTENT_START_PARSING", activity);
		assertEquals(app.getString(R.string.status_working), status.getText().toString());
		// Parsing shows the working text and starts the visualizer's animation.
		assertTrue(visualizer.animating);

		// A stop event with no dialog open finishes the screen.
		send("INTENT_STOP", activity);
		assertTrue(activity.isFinishing());
	}

	/**
	 * Sets up the recognizer through Device and marks the welcome message as already played, so
	 * the session goes straight to the spoken command.
	 */
	private void recognizerInstalled() {
		Device.recognizer();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("firstTime.welcomeMessagePlayed", true).commit();
	}

	/** The footer row of the chat: hints, choices and the Yes/No of a confirmation. */
	private static View footer(EngineActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lstEngineChatLog);
		// The footer is always the adapter's last position, getCount() - 1; a fresh row is built
		// with a null convertView and the list as parent.
		return activity.chatAdapter.getView(activity.chatAdapter.getCount() - 1, null, list);
	}

	@Test
	public void theYesButtonAnswersTheEnginesConfirmation() throws Exception {
		// Set false before the session opens, so the command spoken below leads to the
		// confirmation the test waits for.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("conferma_solo_in_dubbio", false).commit();
		recognizerInstalled();
		final EngineActivity activity = startSession(new Intent());
		// Kept so the test can read what the service last spoke through text to speech.
		final ShadowTextToSpeech tts = Device.speaking(service.get());
		Device.say(service.get(), "what time is it");
		Ui.await(() -> activity.chatAdapter.hasConfirm);
		assertTrue(activity.chatAdapter.confirmText.toString().contains("what time is it"));

		// Clicking Yes clears hasConfirm at once, but the spoken answer arrives later, so it is
		// awaited.
		footer(activity).findViewById(R.id.btnPositive).performClick();
		assertFalse(activity.chatAdapter.hasConfirm);
		Ui.await(() -> tts.getLastSpokenText().startsWith("It is "));
	}

	@Test
	public void aChoiceButtonPicksOneOfSeveralResults() throws Exception {
		// Two contacts both match "mario", giving two choices; the second label begins with its
		// 1-based number, as in "2 - Mario bianchi".
		PhoneData.contacts().contact(1, "Mario Rossi", Phone.CONTENT_ITEM_TYPE, "5551234")
				.contact(2, "Mario Bianchi", Phone.CONTENT_ITEM_TYPE, "5559876");
		// An app answering ACTION_CALL for the tel scheme is installed so the call command has a
		// handler.
		Device.install("com.example.dialer", Intent.ACTION_CALL, "tel");
		recognizerInstalled();
		final EngineActivity activity = startSession(new Intent());
		final ShadowTextToSpeech tts = Device.speaking(service.get());
		Device.say(service.get(), "call mario");
		Ui.await(() -> activity.chatAdapter.hasChoices);
		assertTrue(activity.chatAdapter.choices[1].toString().startsWith("2 - Mario bianchi"));

		ViewGroup buttons = (ViewGroup) footer(activity).findViewById(R.id.lnrChoiceItems);
		assertEquals(2, buttons.getChildCount());
		// Child index 1 is the second button, Mario Bianchi, whom the reply then names.
		buttons.getChildAt(1).performClick();
		Ui.await(() -> "Calling mario bianchi.".equals(tts.getLastSpokenText()));
	}

	@Test
	public void aMissingRecognizerIsOfferedForInstallAndEndsTheSession() throws Exception {
		// No recognizer is set up here, and the start intent carries the action id "timeAction"
		// under the prefixed extra key.
		EngineActivity activity = startSession(new Intent().putExtra(EVENT + "EXTRA_ACTION_ID", "timeAction"));
		Ui.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_installa_recognizer), shadowOf(offer).getMessage());

		// Accepting the offer opens the store page and finishes the screen in the same step.
		Ui.press(offer, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.google.android.voicesearch", store.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMenuAsksBeforeLeavingTheSessionForTheMainScreen() throws Exception {
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		// A bare support MenuBuilder stands in for the action bar, so the menu callbacks can be
		// called directly.
		android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.optQuickHelp).isVisible());
		activity.onOptionsItemSelected(menu.findItem(R.id.optOpenMainScreen));
		// Choosing the item only asks; the screen stays open until the question is answered.
		assertFalse(activity.isFinishing());

		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_open_main_screen), shadowOf(ask).getMessage());
		Ui.press(ask, DialogInterface.BUTTON_POSITIVE);
		Intent main = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.zensadex.android.voicecontrolcommons.activity.main.MainActivity", main.getComponent().getClassName());
		// The main screen is started with EXTRA_NO_AUTOSTART set true.
		assertTrue(main.getBooleanExtra("EXTRA_NO_AUTOSTART", false));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void missingVoiceDataOpensTheInstallerOfTheEngineThatLacksIt() throws Exception {
		// A package named "com.example.tts" answers the INSTALL_TTS_DATA action; the event below
		// names the same package, which the installer intent must target.
		Device.install("com.example.tts", "android.speech.tts.engine.INSTALL_TTS_DATA", null);
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		service.get().dispatchIntent(new Intent(EVENT + "INTENT_MISSING_TTS_DATA").putExtra("ENGINE_PACKAGE", "com.example.tts"));
		shadowOf(Looper.getMainLooper()).idle();

		Ui.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals("android.speech.tts.engine.INSTALL_TTS_DATA", started.getAction());
		assertEquals("com.example.tts", started.getPackage());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anErrorEventStaysOnScreenUntilAcknowledged() throws Exception {
		service.get().started = true;
		EngineActivity activity = startSession(new Intent());
		// A text to speech error shows both a toast and a dialog with the same message.
		send("INTENT_ERROR_TTS", activity);
		assertEquals(app.getString(R.string.message_errore_tts), ShadowToast.getTextOfLatestToast());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.message_errore_tts), shadowOf(error).getMessage());

		// While the error dialog is showing, a stop event does not finish the screen; only
		// pressing its positive button does.
		send("INTENT_STOP", activity);
		assertFalse(activity.isFinishing());
		Ui.press(error, DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}
}

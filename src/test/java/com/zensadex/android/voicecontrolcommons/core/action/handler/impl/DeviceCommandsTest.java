/*
 * Drives built-in device commands through a fresh Commands object per test and checks each outcome
 * on the Robolectric application. The outcomes checked are launched intents and activities,
 * broadcasts sent to Tasker, and rows written to the calendar and note stores. They also include
 * spoken messages built from settings, sticky battery broadcasts and telephony readings.
 * Asynchronous commands first answer ASYNC, and their later answer is read with commands.next()
 * after the test feeds in the awaited input. Commands.follow is applied where a result must be
 * carried on before its launched intent or pending intent can be checked.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.evernote.client.oauth.android.LocalStore;
import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

import net.dinglisch.android.tasker.TaskerIntent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Date;

/**
 * Play music, start an application, Tasker task, calendar event, note, time, battery, signal, turbo
 * boost.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {

	Commands commands;

	@Before
	public void setUp() {
		// Each test gets its own Commands object, so none sees state that another left behind.
		commands = new Commands();
	}

	@Test
	public void playingASongOpensItInThePlayer() throws Exception {
		PhoneData.music();
		// The player is registered for ACTION_VIEW on content Uris, matching the media Uri the
		// song must be opened with.
		Device.install("org.example.player", Intent.ACTION_VIEW, "content");

		ActionResult result = Commands.follow(commands.say("listen", "SONG", "yesterday"));

		assertEquals("content://media/external/audio/media/7", commands.launched(result).getDataString());
	}

	@Test
	public void theSpokenAppIsLaunched() {
		// The label Calculator is set on what Device.install returns, and the spoken calculator
		// must match it despite the different case.
		Device.install("org.example.calculator", Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER).nonLocalizedLabel = "Calculator";

		commands.say("startApplication", "APPLICATION", "calculator");

		// getNextStartedActivity takes the newest started activity, whose component must be the
		// installed launcher activity.
		ComponentName started = shadowOf(commands.app).getNextStartedActivity().getComponent();
		assertEquals("org.example.calculator.Main", started.getClassName());
	}

	@Test
	public void theTaskerTaskIsRunByName() throws Exception {
		commands.installTasker();

		// The test follows the result and sends its pending intent itself, so the Tasker broadcast
		// appears only after send().
		Commands.follow(commands.say("tasker", "TASK_NAME", "home lights")).pendingIntent.send();

		Intent run = shadowOf(commands.app).getBroadcastIntents().get(0);
		assertEquals(TaskerIntent.ACTION_TASK, run.getAction());
		// The task arrives under its capitalized stored name, not the lower-case spoken text.
		assertEquals("Home lights", run.getStringExtra(TaskerIntent.EXTRA_TASK_NAME));
	}

	@Test
	public void withoutTaskerTheUserIsOfferedItsInstall() throws Exception {
		// installTasker is not called here, so the command answers ERROR and its pending intent
		// leads to Tasker's install intent.
		ActionResult result = commands.say("tasker");

		assertEquals(ResultStatus.ERROR, result.result);
		assertEquals(commands.app.getString(R.string.action_tasker_error_not_installed), result.message);
		// Sending the pending intent starts an activity whose data must equal that of
		// TaskerIntent's install intent.
		result.pendingIntent.send();
		assertEquals(TaskerIntent.getTaskerInstallIntent().getData(), shadowOf(commands.app).getNextStartedActivity().getData());
	}

	@Test
	public void theEventGoesToTheCalendarTheUserPicks() throws Exception {
		PhoneData calendar = PhoneData.calendar();
		// Both calendars have access level 700, CalendarContract's owner level, so the command
		// asks which one to use instead of choosing.
		calendar.row("calendars", "_id", 1, "name", "Home", "calendar_access_level", 700)
				.row("calendars", "_id", 2, "name", "Work", "calendar_access_level", 700);

		ActionResult choice = commands.say("addEvent", "EVENT_NAME", "dentist", "DATE", "tomorrow at 17:30");
		assertEquals(ResultStatus.MULTIPLE, choice.result);
		// Picking 2 must file the event in the Work calendar, whose id is 2.
		commands.pick(choice, "2");

		Cursor event = calendar.rows("events");
		event.moveToFirst();
		assertEquals("dentist", event.getString(event.getColumnIndex("title")));
		assertEquals(2, event.getInt(event.getColumnIndex("calendar_id")));
		// Date.getHours and getMinutes use the default time zone, so the check reads 17:30 in the
		// same local time the spoken date was given in.
		Date start = new Date(event.getLong(event.getColumnIndex("dtstart")));
		assertEquals(17, start.getHours());
		assertEquals(30, start.getMinutes());
	}

	@Test
	public void theNoteIsStoredWithItsTitleAndText() {
		// A token and a user id are written under evernote.preferences before the command, so the
		// note action has an account to store with.
		commands.app.getSharedPreferences("evernote.preferences", 0).edit().putString("evernote.mAuthToken", "token")
				.putLong("evernote.userId", 1).commit();

		ActionResult result = commands.say("addNote", "TITLE", "shopping", "NOTE", "buy milk");

		assertEquals(commands.app.getString(R.string.action_add_note_msg_success_added), result.message);
		// The note is read back from LocalStore's notes table. Its content is ENML, with the
		// spoken text inside the en-note element.
		Cursor note = LocalStore.open(commands.app).query("notes", null, null, null, null, null, null);
		note.moveToFirst();
		assertEquals("shopping", note.getString(note.getColumnIndex("title")));
		assertTrue(note.getString(note.getColumnIndex("content")).contains("<en-note>buy milk</en-note>"));
	}

	@Test
	public void theTimeIsSpoken() {
		// Setting 24-hour time keeps the expected text and the spoken text in one format.
		Settings.System.putString(commands.app.getContentResolver(), Settings.System.TIME_12_24, "24");
		// The time is taken both before and after the command, so the check still passes if the
		// minute changes while it runs.
		Date before = new Date();

		String spoken = commands.say("time").message;

		String now = commands.app.getString(R.string.action_what_time_message, new Date());
		assertTrue(spoken, spoken.equals(now) || spoken.equals(commands.app.getString(R.string.action_what_time_message, before)));
	}

	@Test
	public void theBatteryLevelIsSpoken() {
		// The broadcast is sticky, so it is still there when the battery command queries it. Level
		// 21 of scale 50 gives 21 * 100 / 50 = 42 percent, and AC power selects the recharging
		// message.
		commands.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
				.putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));

		assertEquals(commands.app.getString(R.string.action_battery_level_message_recharging, 42), commands.say("battery").message);
	}

	@Test
	public void theSignalLevelIsSpoken() throws Exception {
		// The command answers ASYNC and waits for a reading, which is set only afterwards.
		assertEquals(ResultStatus.ASYNC, commands.say("signal").result);
		// The first argument is the GSM signal in dBm: -83 gives ASU 15 by dBm = 2 * ASU - 113.
		CellSignalStrengthGsm gsm = ReflectionHelpers.callConstructor(CellSignalStrengthGsm.class,
				ClassParameter.from(int.class, -83), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0));
		// SignalStrength is built from one strength per radio type, and only the GSM one carries a
		// value set by the test.
		SignalStrength strength = ReflectionHelpers.callConstructor(SignalStrength.class,
				ClassParameter.from(CellSignalStrengthCdma.class, new CellSignalStrengthCdma()),
				ClassParameter.from(CellSignalStrengthGsm.class, gsm),
				ClassParameter.from(CellSignalStrengthWcdma.class, new CellSignalStrengthWcdma()),
				ClassParameter.from(CellSignalStrengthTdscdma.class, new CellSignalStrengthTdscdma()),
				ClassParameter.from(CellSignalStrengthLte.class, new CellSignalStrengthLte()),
				ClassParameter.from(CellSignalStrengthNr.class, new CellSignalStrengthNr()));
		// Setting the strength on the shadow TelephonyManager delivers it to listeners registered
		// for signal changes.
		shadowOf((TelephonyManager) commands.app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(strength);

		// ASU 15 of 31 is 80 on the 0-100 scale
		assertEquals(commands.app.getString(R.string.action_signal_level_message, 80), commands.next().message);
	}

	@Test
	public void withoutAnySignalReadingTheAnswerStillComes() throws Exception {
		commands.say("signal");
		// The main looper's clock moves 6 s ahead with no reading ever set, so delayed work posted
		// there within that span runs and produces the fallback answer.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

		ActionResult answer = commands.next();

		assertEquals(ResultStatus.ERROR, answer.result);
		assertEquals(commands.app.getString(R.string.action_signal_level_cannot_read), answer.message);
	}

	@Test
	public void turboBoostEndsTheOtherAppsBackgroundProcesses() {
		// The other installed package gives the command a package other than the app's own whose
		// background processes it can end.
		PackageInfo other = new PackageInfo();
		other.packageName = "org.example.other";
		shadowOf(commands.app.getPackageManager()).installPackage(other);

		Commands.follow(commands.say("turboBoost"));

		// ShadowActivityManager records the package last passed to killBackgroundProcesses, so
		// this is the package the command ended.
		assertEquals("org.example.other", shadowOf((ActivityManager) commands.app.getSystemService(Context.ACTIVITY_SERVICE))
				.getBackgroundPackage());
	}
}

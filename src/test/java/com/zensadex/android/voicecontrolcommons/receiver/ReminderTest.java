/*
 * Checks the reminders for missed calls and unread messages. A reminder broadcast, or an alarm
 * scheduled when a Bluetooth headset connects, leads to ScoReminderService, which plays a tone and
 * stops itself. Tests seed the call log and SMS store as PhoneData rows and set default
 * preferences. They then send broadcasts and idle the main looper so the receivers, and the alarms
 * and services those schedule, run. The tones list, taken from Device.tones(), is read as the
 * MediaPlayers the code has created, so its size counts the tones played.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.service.ScoReminderService;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	/**
	 * Used both as the forced-device preference and as the connecting device, so the two match.
	 */
	private static final String HEADSET = "00:11:22:33:44:55";

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private List<MediaPlayer> tones;

	@Before
	public void setUp() {
		// Fetched again before each test; each test reads its tone counts from this list.
		tones = Device.tones();
		PhoneData.sms();
	}

	@Test
	public void missedCallIsRemindedOverTheHeadsetWithATone() {
		missedCall(true);
		// The headset is listed as a forced Bluetooth device, so its connection is treated as a
		// headset connection.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("bluetooth_forced_devices", HEADSET).commit();
		app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED)
				.putExtra(BluetoothDevice.EXTRA_DEVICE, ShadowBluetoothDevice.newInstance(HEADSET)));
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The connection schedules an alarm instead of reminding at once; firing that alarm is
		// what starts ScoReminderService.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(ScoReminderService.class.getName(), start.getComponent().getClassName());

		// With A2DP on, audio counts as routed to the headset when the service starts.
		audio.setBluetoothA2dpOn(true);
		// Built with the very intent the alarm produced, so the service sees the same extras.
		ScoReminderService service = Robolectric.buildService(ScoReminderService.class, start).create().startCommand(0, 1).get();
		assertEquals(1, tones.size());
		assertTrue(tones.get(0).isPlaying());
		// Advancing the looper by 100 ms runs the service's delayed steps, after which it has
		// stopped itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void unreadMessageWithoutHeadsetPlaysOnTheNotificationStream() {
		missedCall(false);
		// An inbox row with seen and read both 0 counts as a new message.
		PhoneData.sms().row("inbox", "seen", 0, "read", 0);
		// Turning off reminder_only_bluetooth lets a reminder sound with no headset connected.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reminder_only_bluetooth", false).commit();
		remind();
		assertEquals(1, tones.size());
		// Without a headset, the tone requests audio focus on the notification stream.
		assertEquals(AudioManager.STREAM_NOTIFICATION, shadowOf(audio).getLastAudioFocusRequest().streamType);
	}

	@Test
	public void noToneWhileASessionRunsOrWhenNothingIsNew() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("reminder_only_bluetooth", false).commit();
		// An incoming call that was not missed leaves nothing to remind of.
		missedCall(false);
		remind();
		missedCall(true);
		// A missed call now exists, but the EngineService flag marks a session as running, which
		// suppresses the reminder as well.
		app.getSharedPreferences("serviceInfo", 0).edit().putBoolean("EngineService", true).commit();
		remind();
		assertEquals(0, tones.size());
		assertNull(shadowOf(app).getNextStartedService());
	}

	private void remind() {
		// setPackage limits the broadcast to this app's own receivers.
		app.sendBroadcast(new Intent("com.zensadex.android.voicecontrolcommons.REMINDER_INTENT").setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void missedCall(boolean missed) {
		// Only MISSED_TYPE counts as a missed call; INCOMING_TYPE with new set to 1 is an answered
		// call.
		int type = missed ? CallLog.Calls.MISSED_TYPE : CallLog.Calls.INCOMING_TYPE;
		PhoneData.callLog().row("calls", "type", type, "new", 1);
	}

	@Test
	public void aReminderAtZeroVolumeStillLetsTheHeadsetGo() {
		audio.setBluetoothA2dpOn(true);
		// The music stream, as AudioUtils.selectStream maps it, is set to zero; even with nothing
		// audible, the service must stop itself within 100 ms.
		audio.setStreamVolume(AudioUtils.selectStream(app, AudioManager.STREAM_MUSIC), 0, 0);
		ScoReminderService service = Robolectric.buildService(ScoReminderService.class).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}

/*
 * Checks the SCO reminder service when a headset is saved as both connected and SCO-capable. The
 * service waits for the SCO audio state broadcast. On connect it plays one tone on the voice-call
 * stream and stops itself; on an SCO error it stops without a tone. Tones are counted in the list
 * returned by Device.tones().
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;

import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.service.ScoReminderService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothScoTest {

	private static final String HEADSET = "00:11:22:33:44:55";

	private final Application app = RuntimeEnvironment.getApplication();
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private List<MediaPlayer> tones;
	private ScoReminderService service;

	@Before
	public void setUp() {
		// The list is taken before the service starts so that any tone it plays is counted; setup
		// ends by asserting that none has played yet.
		tones = Device.tones();
		// A headset that answered over SCO before goes straight to SCO.
		app.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE).edit().putLong("connectedDevices", 1)
				.putString("connectedAddresses", HEADSET).putString("scoAddresses", HEADSET).commit();
		// Creates the service and delivers one start command (flags 0, start id 1), after which it
		// waits on the SCO state.
		service = Robolectric.buildService(ScoReminderService.class).create().startCommand(0, 1).get();
		assertEquals(0, tones.size());
	}

	@Test
	public void toneWaitsForTheScoLinkAndPlaysOverIt() {
		// SCO is switched on in the audio manager before the connected broadcast arrives.
		audio.setBluetoothScoOn(true);
		scoState(AudioManager.SCO_AUDIO_STATE_CONNECTED);
		assertEquals(1, tones.size());
		// Audio focus is requested on STREAM_VOICE_CALL, the stream that is routed over SCO.
		assertEquals(AudioManager.STREAM_VOICE_CALL, shadowOf(audio).getLastAudioFocusRequest().streamType);
		// 100 ms of idle time lets the service finish after the tone and stop itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void scoErrorReleasesWithoutTone() {
		scoState(AudioManager.SCO_AUDIO_STATE_ERROR);
		assertEquals(0, tones.size());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private void scoState(int state) {
		// Broadcasts the SCO state and idles the main looper, so the service's receiver has run
		// before the caller asserts.
		app.sendBroadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

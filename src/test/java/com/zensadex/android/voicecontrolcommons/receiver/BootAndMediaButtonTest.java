/*
 * Drives the app's broadcast receivers with system intents and checks what they leave behind. Boot
 * clears the saved Bluetooth, service and call state, and starts the activation service only when
 * voice activation is enabled. A media button ends a running engine session, and a
 * package-replaced broadcast for this app starts activation again. Each broadcast is followed by
 * idling the main looper, because receivers run there and nothing they post happens until it is
 * drained. Preferences are written with commit() so the receiver reads the new values.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.Device;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;
import com.zensadex.android.voicecontrolcommons.service.EngineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootAndMediaButtonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootResetsTheStateAndStartsVoiceActivationWhenEnabled() {
		SharedPreferences bluetooth = app.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
		// Stale values to be reset by boot: two connected devices with their addresses, a running
		// EngineService flag and a ringing call state.
		bluetooth.edit().putLong("connectedDevices", 2).putString("connectedAddresses", "A;B").commit();
		app.getSharedPreferences("serviceInfo", Context.MODE_PRIVATE).edit().putBoolean("EngineService", true).commit();
		app.getSharedPreferences("incomingCall", Context.MODE_PRIVATE).edit().putString("lastState", "RINGING").commit();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_voice_activation", true).commit();

		boot();
		assertEquals(0, bluetooth.getLong("connectedDevices", -1));
		assertEquals("", bluetooth.getString("connectedAddresses", null));
		assertFalse(app.getSharedPreferences("serviceInfo", Context.MODE_PRIVATE).getBoolean("EngineService", true));
		assertFalse(app.getSharedPreferences("incomingCall", Context.MODE_PRIVATE).contains("lastState"));
		// getNextStartedService removes the intent it returns, so the later null check sees only
		// what the second boot started.
		assertEquals(ActivatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_voice_activation", false).commit();
		boot();
		// With activation disabled, the second boot starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void mediaButtonStopsARunningSession() throws Exception {
		// Called before the service is built, so the session it starts can get a recognizer.
		Device.recognizer();
		final EngineService service = Robolectric.buildService(EngineService.class).create().startCommand(0, 1).get();
		service.startRecognition();
		// Waits until the service has created its speech engine before the static running flag is
		// checked.
		Ui.await(() -> service.speechEngine != null);
		assertTrue(EngineService.running);

		// Addressed to MediaButtonReceiver by component, so the broadcast reaches that receiver.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class)));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(EngineService.running);
		// The service must stop itself, not just clear the static running flag.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anUpdateOfTheAppStartsVoiceActivationAgain() {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("enable_voice_activation", true).commit();
		// EXTRA_REPLACING set to true, with this app's own package in the data, marks the
		// broadcast as an update of this app.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + app.getPackageName()))
				.putExtra(Intent.EXTRA_REPLACING, true).setComponent(new ComponentName(app, ActivatorReceiver.class)));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(ActivatorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}

/*
 * These tests check WakeLockService, which is started with a PendingIntent and a duration built by
 * createStartIntent. The service holds a wake lock, launches the intent, then releases the lock
 * and stops itself once the duration ends. When the keyguard is in restricted input mode, the
 * intent is handed to ScreenLockSupportActivity instead. start() unwraps the intent that
 * createStartIntent packs into a PendingIntent and runs the service with it. cancelReceivers
 * counts the registered WakeLockReceiver instances.
 */
package com.zensadex.android.voicecontrolcommons.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;

import com.zensadex.android.voicecontrolcommons.activity.support.ScreenLockSupportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WakeLockServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The target's data URI is what the first test compares against the started activity.
	 */
	private final Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=Rome"));

	@Test
	public void wakeLockLaunchesThePendingIntentAndLetsGoAfterItsTime() {
		WakeLockService service = start(5000).get();
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screen.isHeld());
		assertEquals(navigation.getData(), shadowOf(app).getNextStartedActivity().getData());

		// The main looper's clock advances by hand: at 4900 of 5000 ms the lock is still held, and
		// the last 100 ms reach the deadline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(screen.isHeld());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(screen.isHeld());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void lockedPhoneHandsTheIntentToTheLockScreenActivity() {
		// Restricted input mode makes the keyguard report the phone as locked.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		start(5000);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ScreenLockSupportActivity.class.getName(), started.getComponent().getClassName());
		// The lock-screen activity receives the original PendingIntent under "PENDING_EXTRA"
		// rather than a started activity.
		assertTrue(started.getParcelableExtra("PENDING_EXTRA") instanceof PendingIntent);
	}

	@Test
	public void repeatedStartKeepsOneCancelReceiver() {
		ServiceController<WakeLockService> controller = start(5000);
		// A second start, with start id 2, must not register a second cancel receiver. Once the
		// 5000 ms have passed, none remain.
		controller.startCommand(0, 2);
		assertEquals(1, cancelReceivers());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(0, cancelReceivers());
	}

	private ServiceController<WakeLockService> start(long millis) {
		PendingIntent target = PendingIntent.getActivity(app, 0, navigation, 0);
		// createStartIntent returns a PendingIntent; getSavedIntent takes out the Intent it wraps
		// so the service can be built from it directly.
		Intent start = shadowOf(WakeLockService.createStartIntent(app, target, millis)).getSavedIntent();
		return Robolectric.buildService(WakeLockService.class, start).create().startCommand(0, 1);
	}

	private int cancelReceivers() {
		int count = 0;
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof WakeLockReceiver) {
				count++;
			}
		}
		return count;
	}
}

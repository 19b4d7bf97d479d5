/*
 * Drives the one-dialog prompt activities through Robolectric: store vote, donation, the can-speak
 * overlay and the lock-screen hand-off. Each test builds a prompt, then presses a dialog button,
 * cancels the dialog or lets time pass. It then checks that the screen finishes, what it starts
 * and what it writes to the default shared preferences. All tests share the application and the
 * main looper, so queued animation frames from one test can move the clock in the next.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the prompt and sets it up so its dialog is showing, then presses the given button on
	 * the latest dialog. It asserts that the activity is finishing, and callers then inspect the
	 * returned activity.
	 */
	private Activity answer(Class<? extends Activity> prompt, int button) {
		Activity activity = Robolectric.buildActivity(prompt).setup().get();
		Ui.press(ShadowAlertDialog.getLatestAlertDialog(), button);
		assertTrue(activity.isFinishing());
		return activity;
	}

	@Test
	public void voteOpensTheStorePageAndRemindLaterAsksAgainInAWeek() {
		Activity vote = answer(VotePlayStoreActivity.class, DialogInterface.BUTTON_POSITIVE);
		// The expected URL is the app_store_url string formatted with this package name, so
		// changing the format's placeholder breaks this match.
		assertEquals(String.format(app.getString(R.string.app_store_url), app.getPackageName()),
				shadowOf(vote).getNextStartedActivity().getDataString());

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// The asked flag is set to true first, so the neutral button's reset to false can be seen.
		preferences.edit().putBoolean("play_store_vote_asked", true).commit();
		answer(VotePlayStoreActivity.class, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(preferences.getBoolean("play_store_vote_asked", true));
		// Remind-later stores an absolute time about seven days ahead. The window allows one
		// minute between the write and this read: seven days is 604,800,000 ms, so a stored value
		// 604,790,000 ms ahead passes and one 604,740,000 ms ahead fails.
		long wait = preferences.getLong("play_store_vote_wait_for_ask", 0) - System.currentTimeMillis();
		assertTrue(wait > Duration.ofDays(7).minusMinutes(1).toMillis() && wait <= Duration.ofDays(7).toMillis());
	}

	@Test
	public void donateOpensTheDonationPageAndNoLeavesThePromptStateAlone() {
		Activity donate = answer(DonatePayPalActivity.class, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, shadowOf(donate).getNextStartedActivity().getAction());

		// Marks the donate prompt as asked, so the test can show that the negative answer leaves
		// the flag set.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pay_pal_donate_asked", true).commit();
		answer(DonatePayPalActivity.class, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pay_pal_donate_asked", false));
	}

	@Test
	public void cancellingEitherPromptClosesItsScreen() {
		// Both prompt classes go through the same cancel path, and the simple class name labels
		// whichever assertion fails.
		for (Class<? extends Activity> prompt : Arrays.asList(VotePlayStoreActivity.class, DonatePayPalActivity.class)) {
			Activity activity = Robolectric.buildActivity(prompt).setup().get();
			ShadowAlertDialog.getLatestAlertDialog().cancel();
			// Dialog.cancel hands its listener work to a handler, so the looper is idled before
			// checking that the activity is finishing.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(prompt.getSimpleName(), activity.isFinishing());
		}
	}

	@Test
	public void theCanSpeakOverlayClosesWhenItsAnimationEndsOrTheEngineSaysStop() {
		// Created, started and resumed but not idled, so no animation frame has run yet and the
		// overlay stays open.
		VisualCanSpeakActivity overlay = Robolectric.buildActivity(VisualCanSpeakActivity.class).create().start().resume().get();
		assertFalse(overlay.isFinishing());
		// idling plays the whole can_speak animation
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(overlay.isFinishing());

		// the stop broadcast, delivered before any animation frame
		VisualCanSpeakActivity stopped = Robolectric.buildActivity(VisualCanSpeakActivity.class).create().get();
		Intent stop = new Intent("com.zensadex.android.voicecontrolcommons.INTENT_STOP_NOTIFICATION");
		for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(stop)) {
			receiver.onReceive(stopped, stop);
		}
		assertTrue(stopped.isFinishing());
	}

	@Test
	public void theLockScreenHandOffSendsItsIntentAfterTwoSeconds() {
		// frames left from an earlier test's animation would move the clock on
		shadowOf(Looper.getMainLooper()).idle();
		Intent target = new Intent(Intent.ACTION_VIEW).setPackage(app.getPackageName());
		// Wraps a view intent aimed at this package; the hand-off activity receives it in the
		// PENDING_EXTRA extra.
		PendingIntent pending = PendingIntent.getActivity(app, 0, target, 0);
		Activity handOff = Robolectric.buildActivity(ScreenLockSupportActivity.class,
				new Intent().putExtra("PENDING_EXTRA", pending)).setup().get();
		// After 1,900 ms the screen is still open, and 200 ms more (2,100 ms in all) finishes it.
		// This pins the delay between 1.9 and 2.1 seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertFalse(handOff.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(handOff.isFinishing());
		// When the screen finishes, the pending intent is sent, which shows up as a started view
		// activity on the application.
		assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
	}
}

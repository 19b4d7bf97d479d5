/*
 * onCreate wakes the screen, shows the activity over the lock screen, registers a close receiver
 * and posts ScreenLockLaunchTask two seconds later; the task or the receiver then finishes the
 * activity. Teardown unregisters the receiver and drops any pending task.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.zensadex.android.voicecontrol.R;

/**
 * Shown over the lock screen; sends the passed pending intent after a short
 * delay and closes itself.
 */
public class ScreenLockSupportActivity extends Activity {

	/**
	 * Stays null until onCreate assigns it, which is why onDestroy checks it before removing
	 * callbacks.
	 */
	Handler handler = null;

	private BroadcastReceiver receiver = new ScreenLockReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.commons_launching);

		registerReceiver(receiver, new IntentFilter(
				"com.zensadex.android.voicecontrolcommons.INTENT_CLOSE_SCREEN_LOCK_ACTIVITY"));

		handler = new Handler();
		final PendingIntent pendingIntent = getIntent().getParcelableExtra(
				"PENDING_EXTRA");

		// A delay of 2000 ms, two seconds, passes before the pending intent is sent.
		handler.postDelayed(new ScreenLockLaunchTask(this, pendingIntent), 2000);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			try {
				// An earlier lifecycle call may already have unregistered the receiver;
				// unregistering again throws IllegalArgumentException, which is swallowed here and
				// in the later teardown methods.
				unregisterReceiver(receiver);
			} catch (Exception e) {
				// NOP
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (isFinishing()) {
			try {
				unregisterReceiver(receiver);
			} catch (Exception e) {
				// NOP
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (handler != null) {
			// Removing every callback cancels a launch task that is still waiting, so it cannot
			// send or finish after destruction.
			handler.removeCallbacksAndMessages(null);
		}

		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			// NOP
		}
	}
}

/*
 * Overlay that plays the can_speak animation in a window that ignores focus and touches,
 * optionally over the lock screen. It closes when the stop-notification broadcast reaches
 * VisualCanSpeakReceiver. Transitions are suppressed on entry and exit, and the receiver is
 * unregistered at the first finishing pause or stop, or at destroy.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zensadex.android.voicecontrol.R;

public class VisualCanSpeakActivity extends Activity {

	private BroadcastReceiver receiver = new VisualCanSpeakReceiver(this);

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Not focusable, not touchable and not touch-modal, so input passes to whatever lies
		// underneath.
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// Only the presence of the extra matters; its value is never read.
		if ((getIntent() != null && getIntent().hasExtra("EXTRA_SHOW_ON_LOCKSCREEN"))) {
			flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		}

		getWindow().addFlags(flags);

		setContentView(R.layout.commons_visual_can_speak);

		final View linearLayout = findViewById(R.id.lnrLayCanSpeakNot);

		registerReceiver(receiver, new IntentFilter("com.zensadex.android.voicecontrolcommons.INTENT_STOP_NOTIFICATION"));

		final Animation animation = AnimationUtils.loadAnimation(this, R.anim.can_speak);
		linearLayout.startAnimation(animation);
		animation.setAnimationListener(new CanSpeakAnimationListener(this));

		// Zero enter and exit animations make the overlay appear with no transition; the same call
		// in the teardown methods does the same on exit.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isFinishing()) {
			overridePendingTransition(0, 0);

			try {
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
			overridePendingTransition(0, 0);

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

		// overridePendingTransition is inside the try too, so an exception from either call is
		// swallowed.
		try {
			overridePendingTransition(0, 0);
			unregisterReceiver(receiver);
		} catch (Exception e) {
			// NOP
		}
	}
}

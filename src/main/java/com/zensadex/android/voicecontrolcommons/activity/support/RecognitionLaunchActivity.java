/*
 * Trampoline activity that starts or stops voice recognition. onCreate shows it over the lock
 * screen, takes a partial wake lock, and either launches at once or waits for the EULA callback.
 * launchRecognition then stops a running engine, starts and binds EngineService in sticky hidden
 * mode, or opens EngineActivity. The wake lock lasts for the activity's life and is released by
 * whichever of onPause, onStop or onDestroy first finds it held while finishing or destroyed.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaAcceptedCallback;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaHelper;
import com.zensadex.android.voicecontrolcommons.service.EngineService;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public class RecognitionLaunchActivity extends Activity implements EulaAcceptedCallback {

	/**
	 * Acquired in onCreate with no timeout; every release site checks isHeld first, because
	 * releasing a wake lock that is not held throws.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * Set only on the sticky hidden-mode path; its callbacks finish this activity once the bind
	 * connects or the service drops.
	 */
	private RecognitionServiceConnection serviceConnection;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager
				.newWakeLock(
						PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK,
						getClass().getSimpleName());

		wakeLock.acquire();

		// When showEulaIfNeeded returns true the launch happens now; otherwise only onEulaAccepted
		// starts it later.
		if (EulaHelper.showEulaIfNeeded(this)) {
			launchRecognition();
		}
	}

	@Override
	public final void onEulaAccepted() {
		launchRecognition();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isFinishing() && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isFinishing() && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@SuppressLint("Wakelock")
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	private void launchRecognition() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The defaults are sticky service on and hidden mode off, so with no stored settings the
		// EngineActivity path is taken.
		final boolean enableStickyService = prefs.getBoolean("enable_sticky_service", true);
		final boolean enableHiddenMode = prefs.getBoolean("enable_hidden_mode", false);

		Intent originalIntent = getIntent();

		// Unwrap the intent forwarded with the start recognition action
		if ((originalIntent != null && originalIntent.getAction() != null)
				&& "com.zensadex.android.voicecontrol.ACTION_START_RECOGNITION".equals(originalIntent.getAction())
				&& originalIntent.hasExtra("originalIntent")) {
			originalIntent = originalIntent.getExtras().getParcelable("originalIntent");
		}

		// A new start request while the engine is running stops it
		if (EngineService.isRunning(this) && (AndroidUtils.hasIntentAction(originalIntent, Intent.ACTION_VOICE_COMMAND)
				|| AndroidUtils.hasIntentAction(originalIntent, "com.zensadex.android.voicecontrol.ACTION_START_RECOGNITION") || AndroidUtils.hasIntentAction(getIntent(), "com.zensadex.android.voicecontrol.ACTION_START_RECOGNITION"))) {
			stopService(new Intent(this, EngineService.class));

			finish();
		} else {

			// Both settings must be on to skip EngineActivity; the service receives the unwrapped
			// intent plus startRecognition=true, and this activity finishes from the connection
			// callbacks rather than here.
			if (enableStickyService && enableHiddenMode) {
				final Intent serviceIntent = new Intent(this, EngineService.class);
				serviceIntent.setPackage(getPackageName());
				serviceIntent.putExtra("originalIntent", originalIntent);
				serviceIntent.putExtra("startRecognition", true);

				startService(serviceIntent);

				serviceConnection = new RecognitionServiceConnection(this);
				bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				final Intent engineActivityIntent = new Intent(this, EngineActivity.class);
				engineActivityIntent.putExtra("originalIntent", originalIntent);
				engineActivityIntent.setPackage(getPackageName());

				startActivity(engineActivityIntent);
				finish();
			}

		}
	}
}

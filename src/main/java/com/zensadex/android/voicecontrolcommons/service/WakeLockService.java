/*
 * Keeps the CPU and the screen awake for a bounded time, optionally launches a pending intent, and
 * shows a foreground notification whose tap sends a cancel broadcast. Each start replaces the
 * previous locks, receiver and pending timeout, so only the latest request's time counts. The
 * timeout runnable and the cancel receiver both get this service; releaseWakeLock undoes a start
 * and stops the service, and onDestroy also calls it.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.support.ScreenLockSupportActivity;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;

import java.util.Date;

/**
 * A service that owns a {@link PowerManager.WakeLock} for a defined amount of time.
 * 
 */
public class WakeLockService extends Service {

	static final String TAG = WakeLockService.class.getSimpleName();

	/**
	 * Partial lock that keeps the CPU running for the whole period.
	 */
	private PowerManager.WakeLock timerWakeLock = null;
	private PowerManager.WakeLock screenWakeLock = null;
	private WakeLockReceiver cancelReceiver = null;
	/**
	 * Created on the first start and reused, so later starts can clear its pending timeout.
	 */
	private Handler handler = null;

	/**
	 * Creates the {@link PendingIntent} that starts the service.
	 * 
	 * @param context
	 *            The current {@link Context}.
	 * @param intentToStart
	 *            The optional {@link PendingIntent} to start if the service
	 *            starts.
	 * @param timeMillis
	 *            The time of the keep alive in milliseconds.
	 * @return The generated intent.
	 */
	public static PendingIntent createStartIntent(final Context context,
			final PendingIntent intentToStart, final long timeMillis) {

		final Intent startIntent = new Intent(context, WakeLockService.class);
		startIntent.putExtra("INTENT_TO_START", intentToStart);
		startIntent.putExtra("TIME_MILLIS", timeMillis);
		// FLAG_CANCEL_CURRENT replaces any earlier start intent, and FLAG_ONE_SHOT lets it be sent
		// only once.
		return PendingIntent.getService(context, 0, startIntent,
				PendingIntent.FLAG_ONE_SHOT
						| PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		final int MINIMUM_WAKE_LOCK_TIME = 2500;
		final long DEFAULT_WAKE_LOCK_TIME = 60000;
		// Example: a TIME_MILLIS of 1000 is raised to 2500, and a missing extra gives 60000 ms.
		final long timeMillis = Math.max(intent.getLongExtra("TIME_MILLIS",
				DEFAULT_WAKE_LOCK_TIME), MINIMUM_WAKE_LOCK_TIME);

		final PendingIntent intentToStart = intent
				.getParcelableExtra("INTENT_TO_START");

		// Releases the locks of an earlier start before new ones are acquired, so repeated starts
		// do not stack holds.
		if (this.timerWakeLock != null) {
			this.timerWakeLock.release();
		}

		if (this.screenWakeLock != null) {
			this.screenWakeLock.release();
		}

		DebugLog.debug(TAG,
				"Acquiring a screen wake lock for %s milliseconds", timeMillis);

		// cancel an active notification
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 2 is also the id of this service's own foreground notification.
		notificationManager.cancel(2);

		// A repeated start replaces the receiver of the previous one.
		if (this.cancelReceiver != null) {
			this.unregisterReceiver(this.cancelReceiver);
		}
		this.cancelReceiver = new WakeLockReceiver(this, (byte) 0);
		this.registerReceiver(this.cancelReceiver, new IntentFilter(
				"com.zensadex.android.voicecontrolcommons.service.CANCEL_WAKE_LOCK"));
		// register a receiver to clear the screen wake lock on cancellation

		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

		this.timerWakeLock = powerManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "naTimerWakeLock");
		this.timerWakeLock.acquire();

		final int acquireFlags = PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE;
		this.screenWakeLock = powerManager.newWakeLock(acquireFlags,
				"naScreenWakeLock");
		// ON_AFTER_RELEASE resets the screen timeout on release, so the screen stays on for a
		// while afterwards.
		this.screenWakeLock.acquire();

		final Context applicationContext = this.getApplicationContext();

		final Intent cancelIntent = new Intent(
				"com.zensadex.android.voicecontrolcommons.service.CANCEL_WAKE_LOCK");
		// Request code 0 with FLAG_UPDATE_CURRENT gives one shared cancel operation, used by both
		// the notification tap and the timeout runnable.
		final PendingIntent operation = PendingIntent.getBroadcast(this, 0,
				cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (this.handler == null) {
			this.handler = new Handler();
		}

		// handle the timeout of the wake lock
		this.handler.removeCallbacksAndMessages(null);
		// Because all callbacks were cleared first, the timeout of a previous start is dropped.
		this.handler.postDelayed(
				new WakeLockTimeoutRunnable(this, operation), timeMillis);

		// display a notification with a link to cancellation
		final String message = getString(R.string.wake_lock_notification,
				new Date(timeMillis + System.currentTimeMillis()));
		Notification notification = new Notification(
				AndroidUtils.getNotificationIconRes(), message,
				System.currentTimeMillis());
		notification.setLatestEventInfo(applicationContext,
				getString(R.string.app_name), message, operation);

		this.startForeground(2, notification);

		if (intentToStart != null) {
			final KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			final boolean isPhoneLocked = km.inKeyguardRestrictedInputMode();
			// On a locked screen the pending intent goes to ScreenLockSupportActivity under
			// PENDING_EXTRA instead of being sent directly.
			if (isPhoneLocked) {
				final Intent startIntent = new Intent(this,
						ScreenLockSupportActivity.class);
				startIntent.putExtra("PENDING_EXTRA",
						intentToStart);
				startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(startIntent);
			} else {
				try {
					intentToStart.send();

				} catch (PendingIntent.CanceledException e) {
					// ignore
				}
			}
		}

		// If the process is killed, the system restarts the service with the same intent, which
		// acquires the locks again for the full time.
		return Service.START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	/**
	 * Undoes a start: it drops the cancel receiver, broadcasts a close request limited to this
	 * package, removes notification 2, releases both locks and stops the service. The null checks
	 * let it run again from onDestroy after an earlier call.
	 */
	final void releaseWakeLock() {
		DebugLog.debug(TAG, "Releasing acquired wake lock.");

		if (this.cancelReceiver != null) {
			this.unregisterReceiver(this.cancelReceiver);
			this.cancelReceiver = null;
		}

		final Intent intent = new Intent(
				"com.zensadex.android.voicecontrolcommons.INTENT_CLOSE_SCREEN_LOCK_ACTIVITY");
		intent.setPackage(this.getPackageName());
		this.sendBroadcast(intent);
		final NotificationManager notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(2);

		if (this.screenWakeLock != null) {
			this.screenWakeLock.release();
			this.screenWakeLock = null;
		}
		if (this.timerWakeLock != null) {
			this.timerWakeLock.release();
			this.timerWakeLock = null;
		}
		this.stopSelf();
	}

	@Override
	public void onDestroy() {
		this.releaseWakeLock();
		super.onDestroy();
	}

}

package com.zensadex.android.voicecontrolcommons.f;

import android.content.Context;
import android.os.PowerManager;

/**
 * Shared state for a LocationFinder. The wake lock is created here; LocationFinder.startUpdates
 * acquires it and LocationFinder.finish releases it.
 */
public final class GeoLocator {

	public final Context context;
	public final LocationCallback callback;

	public LocationFinder locationFinder;
	public PowerManager.WakeLock wakeLock = null;

	public GeoLocator (final Context context, final LocationCallback callback) {
		super ();
		this.context = context;
		this.callback = callback;

		final PowerManager pm = (PowerManager) context.getSystemService (Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "locator_lock");
	}
}

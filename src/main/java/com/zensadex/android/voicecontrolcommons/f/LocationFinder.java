/*
 * Collects location fixes from the given providers and reports one fix to the GeoLocator's
 * callback once readings seem settled. startUpdates registers a LocationUpdateListener for each
 * provider and schedules two timer tasks: an accuracy check after initialWaitMs and a hard stop
 * after maxWaitMs. Each new fix replaces bestLocation and re-arms the accuracy check for
 * accuracyWaitMs later. The search therefore ends when no fix arrives for that long after a fix
 * accurate to 1000 m or better, or at the hard stop with whatever fix it holds. finish then
 * removes the listeners, cancels the timer and releases the wake lock.
 */
package com.zensadex.android.voicecontrolcommons.f;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class LocationFinder {

	final GeoLocator locator;

	private AccuracyTask accuracyTask;
	private Timer timer;
	private Location bestLocation;
	private boolean finished, stopped;
	private long initialWaitMs, accuracyWaitMs, maxWaitMs;
	private List< LocationListener > listeners;

	private LocationFinder (final GeoLocator locator) {
		super ();
		this.locator = locator;
		// Delays are in milliseconds: the first check comes 2 s after startUpdates, each later
		// check 7 s after the latest fix, and the hard stop 20 s after startUpdates.
		initialWaitMs = 2000;
		accuracyWaitMs = 7000;
		maxWaitMs = 20000;
		timer = new Timer ();
		accuracyTask = null;
		finished = false;
		stopped = false;
		bestLocation = null;
		listeners = new LinkedList< LocationListener > ();
	}

	public LocationFinder (final GeoLocator locator, final byte unused) {
		this (locator);
	}

	public final void startUpdates (final List<String> providerNames) {
		if (providerNames.isEmpty ()) {
			// no provider is on, so no fix can come: say so from the timer's thread at the first
			// check, as a fix would
			timer.schedule (new TimerTask () {
				@Override
				public void run () {
					timer.cancel ();
					locator.callback.onError (LocationError.GPS_DISABLED);
				}
			}, initialWaitMs);
			// Returning here skips the wake lock and the listeners, so nothing needs releasing;
			// the task cancels the timer itself after reporting.
			return;
		}
		locator.wakeLock.acquire ();
		final LocationManager locationManager = (LocationManager) locator.context.getSystemService (Context.LOCATION_SERVICE);
		for (final String providerName : providerNames) {
			final LocationListener locationListener = new LocationUpdateListener (locator, this);
			listeners.add (locationListener);
			locationManager.requestLocationUpdates (providerName, 0, 0, locationListener);
		}
		// Example: a 1500 m fix at 1 s fails the 2 s check. A 30 m fix at 5 s cancels the check
		// set for 8 s and sets one for 12 s, which finishes the search. Without such a fix, the 20
		// s task finishes it instead.
		timer.schedule (new AccuracyTask (this, (byte) 0), initialWaitMs);
		timer.schedule (new TimeoutTask (this, (byte) 0), maxWaitMs);
	}

	/**
	 * Synchronized because fixes come from the location callbacks while the checks run on the
	 * Timer's thread.
	 */
	public final synchronized void onLocationUpdate (final Location location) {
		if (!stopped && !finished) {
			bestLocation = location;
			// The first check, scheduled in startUpdates, is not held in accuracyTask and so still
			// runs; only the previous fix's check is cancelled.
			if (accuracyTask != null) {
				accuracyTask.cancel ();
			}
			accuracyTask = new AccuracyTask (LocationFinder.this, (byte) 0);
			timer.schedule (accuracyTask, accuracyWaitMs);
		}
	}

	final synchronized void onAccuracyTimeout () {
		// Accuracy is in meters; a fix with no accuracy value never finishes the search here, so
		// it waits for a later fix or the hard stop.
		if (bestLocation != null && bestLocation.hasAccuracy () && bestLocation.getAccuracy () <= 1000) {
			finish ();
		}
	}

	final synchronized void onMaxTimeout () {
		// With no fix within maxWaitMs this stops listening, releases the wake lock and reports no
		// location.
		finish ();
	}

	private synchronized void finish () {
		// This guard makes finish run its body at most once, even if both timeouts and a late fix
		// race.
		if (!stopped && !finished) {
			finished = true;
			// Cancelling the timer drops any pending accuracy or timeout task, so neither can run
			// after the search ends.
			timer.cancel ();
			timer.purge ();
			final LocationManager locationManager = (LocationManager) locator.context.getSystemService (Context.LOCATION_SERVICE);
			for (final LocationListener locationListener : listeners) {
				locationManager.removeUpdates (locationListener);
			}
			if (!stopped) {
				final Location location = bestLocation;
				locator.wakeLock.release ();
				// Exceptions from the callback are swallowed; all cleanup has already happened by
				// this point.
				try {
					locator.callback.onLocation (location);
				} catch (final Exception e) {
					// ignore
				}
			}
		}
	}
}

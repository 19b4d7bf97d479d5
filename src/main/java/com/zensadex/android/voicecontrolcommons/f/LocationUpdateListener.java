/*
 * Passes each fix from one provider to LocationFinder.onLocationUpdate, which decides when to
 * finish. Status changes and provider enable or disable events are only logged, so a provider
 * switched off during a search ends it only through the finder's timeouts.
 */
package com.zensadex.android.voicecontrolcommons.f;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class LocationUpdateListener implements LocationListener {

	final GeoLocator locator;
	private final LocationFinder finder;

	public LocationUpdateListener (final GeoLocator locator, final LocationFinder finder) {
		super ();
		this.locator = locator;
		this.finder = finder;
	}

	@Override
	public final void onLocationChanged (final Location location) {
		finder.onLocationUpdate (location);
	}

	@Override
	public final void onStatusChanged (final String provider, final int status, final Bundle extras) {
		DebugLog.debug ("GEO_LOCATOR", "onStatusChanged: " + provider);
	}

	@Override
	public final void onProviderEnabled (final String provider) {
		DebugLog.debug ("GEO_LOCATOR", "onProviderEnabled: " + provider);
	}

	@Override
	public final void onProviderDisabled (final String provider) {
			DebugLog.debug ("GEO_LOCATOR", "onProviderDisabled: " + provider);
	}
}

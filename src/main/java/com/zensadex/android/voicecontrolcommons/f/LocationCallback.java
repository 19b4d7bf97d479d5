/*
 * Receives a finder's result: either a location, which may be null, or an error.
 */
package com.zensadex.android.voicecontrolcommons.f;

import android.location.Location;

public interface LocationCallback {

	void onLocation (Location loc);
	void onError (LocationError error);
}

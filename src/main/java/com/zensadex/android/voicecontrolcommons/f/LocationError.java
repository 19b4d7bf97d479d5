/*
 * Errors sent to LocationCallback.onError; LocationFinder sends GPS_DISABLED when it is given no
 * providers.
 */
package com.zensadex.android.voicecontrolcommons.f;

public enum LocationError {

	GPS_DISABLED;
}

package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for the Google Analytics SDK for Android v2 (not served by any registry): the singleton
 * that hands out trackers. An analytics service is not rebuilt; nothing is sent.
 */
public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}

	public void closeTracker(Tracker tracker) {
	}
}

package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK for Android v2 tracker (not served by any registry). An
 * analytics service is not rebuilt: the tracker accepts fields, metrics and events and sends
 * nothing.
 */
public class Tracker {

	Tracker() {
	}

	public void set(String key, String value) {
	}

	public void setCustomMetric(int index, Long value) {
	}

	public void setStartSession(boolean startSession) {
	}

	public void sendEvent(String category, String action, String label, Long value) {
	}
}

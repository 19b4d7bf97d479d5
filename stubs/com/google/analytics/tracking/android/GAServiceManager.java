package com.google.analytics.tracking.android;

/**
 * Stand-in for the Google Analytics SDK for Android v2 service manager (not served by any
 * registry). Nothing is queued, so a dispatch has nothing to send.
 */
public class GAServiceManager {

	private static final GAServiceManager INSTANCE = new GAServiceManager();

	public static GAServiceManager getInstance() {
		return INSTANCE;
	}

	public void dispatch() {
	}
}

/*
 * Timer task that calls LocationFinder.onMaxTimeout, ending the search with whatever fix exists;
 * the constructor's byte argument is ignored.
 */
package com.zensadex.android.voicecontrolcommons.f;

import java.util.TimerTask;

final class TimeoutTask extends TimerTask {

	final LocationFinder finder;

	private TimeoutTask (final LocationFinder finder) {
		super ();
		this.finder = finder;
	}

	TimeoutTask (final LocationFinder finder, final byte unused) {
		this (finder);
	}

	@Override
	public final void run () {
		finder.onMaxTimeout ();
	}
}

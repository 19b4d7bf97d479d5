/*
 * Timer task that calls LocationFinder.onAccuracyTimeout on the finder's Timer thread; the
 * constructor's byte argument is ignored.
 */
package com.zensadex.android.voicecontrolcommons.f;

import java.util.TimerTask;

final class AccuracyTask extends TimerTask {

	final LocationFinder finder;

	private AccuracyTask (final LocationFinder finder) {
		super ();
		this.finder = finder;
	}

	AccuracyTask (final LocationFinder finder, final byte unused) {
		this (finder);
	}

	@Override
	public final void run () {
		finder.onAccuracyTimeout ();
	}
}

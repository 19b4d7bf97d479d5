/*
 * Animation listener tied to the can-speak overlay activity. Only the end callback does anything,
 * and it finishes the activity.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.view.animation.Animation;

/**
 * Closes the overlay once the can_speak animation has played.
 */
final class CanSpeakAnimationListener implements Animation.AnimationListener {
	final VisualCanSpeakActivity activity;

	CanSpeakAnimationListener(VisualCanSpeakActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onAnimationStart(final Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(final Animation animation) {
	}

	@Override
	public final void onAnimationEnd(final Animation animation) {
		// Finishing here keeps the overlay on screen until the animation has fully played.
		activity.finish();
	}
}

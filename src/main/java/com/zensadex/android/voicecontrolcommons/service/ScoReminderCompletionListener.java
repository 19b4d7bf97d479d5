/*
 * Releases the reminder service's SCO link when the reminder tone finishes playing; the finished
 * MediaPlayer itself is not touched here.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.media.MediaPlayer;

final class ScoReminderCompletionListener implements MediaPlayer.OnCompletionListener {
	final ScoReminderCallback callback;

	ScoReminderCompletionListener(final ScoReminderCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onCompletion(final MediaPlayer mp) {
		callback.service.releaseSco();
	}
}

/*
 * Drives one reminder over a Bluetooth SCO link: once connected it plays the reminder tone on the
 * stream AudioUtils.selectStream returns for STREAM_MUSIC, and SCO is released after playback
 * completes, or at once on disconnect or error.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.media.AudioManager;

import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.AudioUtils;

final class ScoReminderCallback implements HandlerCallback {
	final ScoReminderService service;

	private ScoReminderCallback(final ScoReminderService service) {
		this.service = service;
	}

	ScoReminderCallback(final ScoReminderService service, final byte unused) {
		this(service);
	}

	@Override
	public final void onDisconnected() {
		service.releaseSco();
	}

	@Override
	public final void onConnected(final boolean connected) {
		final int streamType = AudioUtils.selectStream(service, AudioManager.STREAM_MUSIC);
		// Release is deferred to the completion listener so the link stays open until the tone
		// finishes.
		AndroidUtils.playReminderTone(service, streamType, new ScoReminderCompletionListener(this));
	}

	@Override
	public final void onError() {
		service.releaseSco();
	}
}

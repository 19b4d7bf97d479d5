/*
 * Hands the stored text to AndroidUtils.showErrorMessage with the engine service as context, on
 * whatever thread runs this task.
 */
package com.zensadex.android.voicecontrolcommons.service;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class EngineSpeakRunnable implements Runnable {
	final EngineService service;
	final String text;

	EngineSpeakRunnable(final EngineService service, final String text) {
		this.service = service;
		this.text = text;
	}

	@Override
	public final void run() {
		AndroidUtils.showErrorMessage(service, text);
	}
}

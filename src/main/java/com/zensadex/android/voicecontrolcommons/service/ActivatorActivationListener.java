/*
 * Decides whether recognizer results contain the wake phrase and, on a match, opens the engine
 * activity as a new task. The phrase is the custom preference text when the custom-text flag is
 * set, otherwise the default string resource. A busy-recognizer error schedules a retry one second
 * later instead of restoring listening.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Collection;
import java.util.Locale;

final class ActivatorActivationListener implements ActivationListener {
	final ActivatorService service;

	private ActivatorActivationListener(final ActivatorService service) {
		this.service = service;
	}

	ActivatorActivationListener(final ActivatorService service, final byte unused) {
		this(service);
	}

	@Override
	public final void handleResults(final Collection<String> results) {

		// Null results are ignored, so nothing launches.
		if (results == null) return;

		final Locale locale = AndroidUtils.getAppLocale(service.getApplicationContext());
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext());
		final String defaultCommand = service.getString(R.string.activation_voice_message);
		final String command;

		if (prefs.getBoolean("voice_activation_custom_text", false)) {
			command = prefs.getString("voice_activation_text", service.getString(R.string.activation_voice_message));
		} else {
			command = defaultCommand;
		}

		for (String result: results) {
			// With a threshold of 80, the first result scoring at least 80 percent starts the
			// activity and ends the loop, so one batch launches the activity at most once.
			if (VoiceTextUtils.similarityPercent(command, result, 80, locale) >= 80) {
				final Intent intent = new Intent(service.getApplicationContext(), EngineActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				service.startActivity(intent);
				break;
			}
		}

	}

	@Override
	public final boolean handleErrorCode(final int errorCode) {
		/*
		 * When the recognizer is busy, try again after a brief pause.
		 */
		if (errorCode == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
			service.handler.postDelayed(new ActivationRetryRunnable(this), 1000);
			// Returning false keeps the helper from restoring listening now;
			// ActivationRetryRunnable turns listening on after the 1000 ms delay.
			return false;
		} else {
			return true;
		}
	}

}

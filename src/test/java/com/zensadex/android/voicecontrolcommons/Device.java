package com.zensadex.android.voicecontrolcommons;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;

import com.zensadex.android.voicecontrolcommons.service.EngineService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The phone around the app in a test: its apps, its speech recognizer and its tones, and the user's
 * voice in a session of the engine, whose text-to-speech it brings up.
 */
public final class Device {

	public static final ComponentName RECOGNIZER = new ComponentName("com.example.speech", "com.example.speech.Recognizer");

	/** An app whose activity handles the action (and scheme), in the default category or the given one. */
	public static ActivityInfo install(String pkg, String action, String scheme, String... categories) {
		Application app = RuntimeEnvironment.getApplication();
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		IntentFilter filter = new IntentFilter(action);
		for (String category : categories.length == 0 ? new String[] { Intent.CATEGORY_DEFAULT } : categories) {
			filter.addCategory(category);
		}
		if (scheme != null) {
			filter.addDataScheme(scheme);
		}
		ActivityInfo info = shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
		return info;
	}

	/** The phone's speech recognizer. */
	public static void recognizer() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(RECOGNIZER);
		shadowOf(app.getPackageManager()).addIntentFilterForService(RECOGNIZER, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
	}

	/** The phone plays any sound in 100 ms, at a volume above zero; the list fills with the players made. */
	public static List<MediaPlayer> tones() {
		final List<MediaPlayer> tones = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> tones.add(player));
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		for (int stream : new int[] { AudioManager.STREAM_VOICE_CALL, AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION }) {
			audio.setStreamVolume(stream, 5, 0);
		}
		return tones;
	}

	/** Waits until the engine has its text-to-speech, and brings it up. */
	public static ShadowTextToSpeech speaking(final EngineService engine) throws Exception {
		Ui.await(() -> engine.speechEngine != null);
		ShadowTextToSpeech tts = shadowOf(engine.speechEngine.tts);
		tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** The user speaks once the engine listens; the recognizer hears the given alternatives. */
	public static void say(final EngineService engine, String... heard) throws Exception {
		Ui.await(() -> engine.speechEngine.listening);
		ShadowSpeechRecognizer recognizer = Shadow.extract(engine.speechEngine.recognizer);
		recognizer.triggerOnEndOfSpeech();
		Ui.await(() -> !engine.speechEngine.listening);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(heard)));
		recognizer.triggerOnResults(results);
	}

	/** The last answer is spoken to its end before the engine, if it still runs, is stopped. */
	public static void end(EngineService engine) throws Exception {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (engine != null && EngineService.running) {
			engine.stop();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}

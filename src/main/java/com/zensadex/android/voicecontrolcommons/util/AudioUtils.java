package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;

/**
 * Audio routing of the voice output: the voice-call stream while a Bluetooth headset carries the
 * audio over SCO, the caller's default stream otherwise.
 */
public final class AudioUtils {

	private static final String TAG = "AudioUtils";

	public static boolean isScoActive(AudioManager audioManager) {
		return audioManager.isBluetoothScoOn();
	}

	/** The stream for speech and cues: the voice-call stream over SCO, else the default. */
	public static int getStreamType(Context context, int defaultStream) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return isScoActive(audioManager) ? AudioManager.STREAM_VOICE_CALL : defaultStream;
	}

	/** Chooses the stream for a new session and routes the audio for it. */
	public static int selectStream(Context context, int defaultStream) {
		int stream = getStreamType(context, defaultStream);
		restoreStream(context, stream);
		return stream;
	}

	/** Routes the audio for the stream again, e.g. after a phone call turned SCO off. */
	public static void restoreStream(Context context, int stream) {
		if (stream == AudioManager.STREAM_VOICE_CALL) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setBluetoothScoOn(true);
		}
	}

	/** Over SCO the headset's microphone and speaker work only in communication mode. */
	public static void startAudioSession(Context context, int stream) {
		if (stream == AudioManager.STREAM_VOICE_CALL) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		}
	}

	public static void stopAudioSession(Context context, int stream) {
		if (stream == AudioManager.STREAM_VOICE_CALL) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	/** Over SCO the headset sets the level, so the engine speaks at full volume. */
	public static void applyTtsParams(Context context, HashMap<String, String> params) {
		if (String.valueOf(AudioManager.STREAM_VOICE_CALL).equals(params.get(TextToSpeech.Engine.KEY_PARAM_STREAM))) {
			params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
		}
	}

	/** A prepared player of the sound at the given Uri on the given stream. */
	public static MediaPlayer createPlayer(Context context, Uri uri, int stream) throws IOException {
		MediaPlayer player = new MediaPlayer();
		try {
			player.setAudioStreamType(stream);
			player.setDataSource(context, uri);
			player.prepare();
		} catch (IOException | RuntimeException e) {
			player.release();
			throw e;
		}
		return player;
	}

	/** A prepared player of a raw resource of the app, or null when it cannot be loaded. */
	public static MediaPlayer createRawPlayer(Context context, int rawRes, int stream) {
		try {
			return createPlayer(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawRes), stream);
		} catch (Exception e) {
			Log.e(TAG, "Cannot load sound " + rawRes, e);
			return null;
		}
	}

	/** False for a null, released or failed player. */
	public static boolean isPlayerValid(MediaPlayer player) {
		if (player == null) {
			return false;
		}
		try {
			player.getCurrentPosition();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}
}

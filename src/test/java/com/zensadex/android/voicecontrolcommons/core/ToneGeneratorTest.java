package com.zensadex.android.voicecontrolcommons.core;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.media.AudioTrack;

import com.zensadex.android.voicecontrolcommons.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The long "can speak" tone: the recognizer can be ready, or the session end, before the tone's
 * thread has begun to play.
 */
@RunWith(RobolectricTestRunner.class)
public class ToneGeneratorTest {

	@Test
	public void aToneStoppedAsSoonAsItStartsStillEnds() throws Exception {
		final ToneGenerator faded = new ToneGenerator(AudioManager.STREAM_MUSIC);
		faded.play();
		faded.requestFadeOut();
		final ToneGenerator released = new ToneGenerator(AudioManager.STREAM_MUSIC);
		released.play();
		released.release();

		// lets both threads begin before they are watched
		Thread.sleep(200);
		Ui.await(() -> !faded.playing && !released.playing);
		assertEquals(AudioTrack.PLAYSTATE_STOPPED, faded.track.getPlayState());
		assertEquals(AudioTrack.STATE_UNINITIALIZED, released.track.getState());
	}
}

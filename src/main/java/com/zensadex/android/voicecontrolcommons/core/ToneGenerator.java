/*
 * Plays a steady tone through a streaming AudioTrack, generated on a separate thread by
 * ToneRunnable. The synchronized methods only set volatile flags that the playback thread reads.
 * play starts a thread, and requestFadeOut asks it to ramp down. release either frees the track at
 * once or, while playing, leaves that to the thread after its fade-out.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.media.AudioTrack;
import android.util.Log;

public final class ToneGenerator {
    final int bufferSize;
    private final Runnable playbackRunnable;
    final AudioTrack track;
    final double frequency;
    volatile boolean released;
    volatile boolean fadingOut;
    private final int sampleRate;
    volatile boolean playing;

    public ToneGenerator(int streamType) {
        this.sampleRate = 22050;
        this.playbackRunnable = new ToneRunnable(this);
        this.released = false;
        this.fadingOut = false;
        this.playing = false;
        this.frequency = 370.0d;
        int minBufferSize = AudioTrack.getMinBufferSize(22050, 4, 2);
        // Errors from getMinBufferSize fall back to 5184 bytes. Otherwise three times the minimum
        // is used, e.g. a minimum of 1728 gives 5184.
        if (minBufferSize == -1) {
            Log.w("Klets.SpeechHandler", "Error returned while retrieving the minimum buffer size for audio track. Using an arbitrary 5184 value...");
            this.bufferSize = 5184;
        } else if (minBufferSize == -2) {
            Log.w("Klets.SpeechHandler", "Bad value returned while retrieving the minimum buffer size for audio track. Using an arbitrary 5184 value...");
            this.bufferSize = 5184;
        } else {
            this.bufferSize = minBufferSize * 3;
        }
        this.track = new AudioTrack(streamType, 22050, 4, 2, this.bufferSize, 1);
        this.released = false;
        this.fadingOut = false;
    }

    /**
     * A released generator never starts a playback thread. The flags are set before the thread
     * starts, so a fade-out or release that comes before it runs is kept.
     */
    public final synchronized void play() {
        if (!this.released) {
            this.playing = true;
            this.fadingOut = false;
            new Thread(this.playbackRunnable).start();
        }
    }

    public final synchronized void requestFadeOut() {
        if (!this.released) {
            this.fadingOut = true;
        }
    }

    public final synchronized void release() {
        this.released = true;
        // Releasing a playing track here would pull it from under the running thread, so only the
        // fade-out is requested.
        if (this.playing) {
            this.fadingOut = true;
        } else {
            this.track.release();
        }
    }
}

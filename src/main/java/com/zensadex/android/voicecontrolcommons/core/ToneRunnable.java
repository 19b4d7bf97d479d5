/*
 * Playback loop for ToneGenerator. It fills a buffer with sine samples at the generator's
 * frequency and writes it to the track whenever it is full. It ramps the amplitude up, and down
 * once fading out. It then stops the track and releases it if release was requested in the
 * meantime.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ToneRunnable implements Runnable {
    final ToneGenerator generator;

    ToneRunnable(ToneGenerator generator) {
        this.generator = generator;
    }

    public final void run() {
        int step = 1;
        this.generator.track.play();
        byte[] buffer = new byte[this.generator.bufferSize];
        int freq_amplitude = 0;
        int bufferPosition = 0;
        int sample_position = 0;
        while (step != 0) {
            // At 370 Hz and 22050 samples per second, one period spans about 59.6 samples.
            short currentShort = (short) (int) (Math.sin(6.283185307179586d * this.generator.frequency / 22050.0d * sample_position) * freq_amplitude);
            // 16-bit little-endian PCM sample
            int bufferPosition2 = bufferPosition + 1;
            buffer[bufferPosition] = (byte) (currentShort & 255);
            bufferPosition = bufferPosition2 + 1;
            buffer[bufferPosition2] = (byte) ((currentShort & 65280) >>> 8);
            if (bufferPosition >= this.generator.bufferSize - 1) {
                this.generator.track.write(buffer, 0, bufferPosition);
                bufferPosition = 0;
            }
            // Fade in up to full amplitude, fade out once requested and stop when silent
            if (!this.generator.fadingOut && freq_amplitude < 32767) {
                // Steps of 29 reach the 32767 cap after 1130 samples, about 51 ms. Fading from the
                // cap drops below zero after another 1130 samples, when the partial buffer is
                // flushed and the loop ends.
                freq_amplitude += 29;
                if (freq_amplitude > 32767) {
                    freq_amplitude = 32767;
                }
            } else if (this.generator.fadingOut) {
                freq_amplitude -= 29;
                if (freq_amplitude < 0) {
                    this.generator.track.write(buffer, 0, bufferPosition);
                    step = 0;
                }
            }
            sample_position++;
        }
        this.generator.track.stop();
        this.generator.playing = false;
        if (this.generator.released) {
            this.generator.track.release();
        }
    }
}

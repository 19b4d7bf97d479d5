/*
 * Deferred release of a Visualizer: stopVisualizer first disables it and detaches its listener,
 * then posts this task with a 500 ms delay, and run frees the engine.
 */
package com.zensadex.android.voicecontrolcommons.activity.visualizer;

import android.media.audiofx.Visualizer;

/**
 * Runnable for releasing the audio visualizer.
 */
final class ReleaseVisualizerTask implements Runnable {

    private final VisualizerActivity activity;
    private final Visualizer visualizer;

    ReleaseVisualizerTask(VisualizerActivity activity, Visualizer visualizer) {
        this.activity = activity;
        this.visualizer = visualizer;
    }

    @Override
    public final void run() {
        visualizer.release();
    }
}

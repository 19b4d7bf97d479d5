package com.zensadex.android.voicecontrolcommons.activity.view;

import java.util.TimerTask;

/**
 * Timer task that posts a runnable to the view unless a post is already pending.
 */
public final class DelayedPostTask extends TimerTask {

    final VisualizerView visualizer;
    final Runnable task;

    public DelayedPostTask(VisualizerView visualizer, Runnable task) {
        this.visualizer = visualizer;
        this.task = task;

    }

    /**
     * Runs on the Timer thread and hands the task to the UI thread. While a post has not yet run,
     * further ticks are skipped, so frames do not pile up.
     */
    @Override
    public final void run() {
        if(!visualizer.postPending) {
            visualizer.postPending = true;
            visualizer.post(task);
        }
    }
}

/*
 * Cancels and clears any animation on every bar and sets each bar to alpha 40, the same resting
 * level that VisualizerAnimTask uses when stopping.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

public final class VisualizerResetTask implements Runnable {

    final VisualizerView visualizer;

    public VisualizerResetTask(VisualizerView visualizer) {
        this.visualizer = visualizer;
    }

    @Override
    public final void run() {
        for(int i = 0; i < visualizer.bars.length; i++) {
            if(visualizer.bars[i].getAnimation() != null) {
                visualizer.bars[i].getAnimation().cancel();
                visualizer.bars[i].clearAnimation();
            }
            visualizer.bars[i].setAlpha(40);
        }
    }
}

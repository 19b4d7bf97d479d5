/*
 * Posted onto the VisualizerView by DelayedPostTask. When both animating and stopping are set, it
 * cancels the timer, rests every bar at alpha 40 and clears animating. When only animating is set,
 * it lights the next bar at full alpha and fades it over one second. postPending is cleared at the
 * end, so the next timer tick can post again.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * Task that sets the next alpha value for the next bar in the sequence
 */
public final class VisualizerAnimTask implements Runnable {

    final VisualizerView visualizer;
    private int frameIndex;
    private boolean forward;

    public VisualizerAnimTask(VisualizerView visualizer) {
        this.visualizer = visualizer;
        this.frameIndex = 0;
        this.forward = true;
    }

    @Override
    public final void run() {
        if(visualizer.animating && visualizer.stopping) {
            if(visualizer.animationTimer != null) {
                visualizer.animationTimer.cancel();
                visualizer.animationTimer.purge();
                visualizer.animationTimer = null;
            }

            for(int i = 0; i < visualizer.bars.length; i++) {
                if(visualizer.bars[i].getAnimation() != null) {
                    visualizer.bars[i].getAnimation().cancel();
                    visualizer.bars[i].clearAnimation();
                }
                visualizer.bars[i].setAlpha(40);
            }

            visualizer.animating = false;
        } else if(visualizer.animating) {
            ImageView bar;
            if(forward) {
                bar = visualizer.bars[frameIndex++];
            } else {
                bar = visualizer.bars[frameIndex--];
            }

            // The index ping-pongs over the 11 bars: bars 0..9 forward, flipping when the index
            // reaches 10, then bars 10..1 backward, flipping at 0.
            if(frameIndex >= visualizer.bars.length - 1 || frameIndex <= 0) {
                forward = !forward;
            }
            Animation animation = bar.getAnimation();

            // An animation left on this bar is stopped, reset and reused instead of creating a new
            // one.
            if(animation != null) {
                animation.cancel();
                animation.reset();
                bar.clearAnimation();

            } else {
                animation = new AlphaAnimation(1.0f, 0.1568f);
            }

            animation.setDuration(1000);
            // Fill-after keeps the faded alpha once the animation ends.
            animation.setFillAfter(true);

            bar.setAlpha(255);
            bar.startAnimation(animation);
        }
        visualizer.postPending = false;
    }
}

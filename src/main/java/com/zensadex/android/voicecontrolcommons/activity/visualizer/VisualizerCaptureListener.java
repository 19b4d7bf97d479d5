/*
 * FFT callback that turns each captured frame into one integer level for a VisualizerView. While
 * the activity is capturing, it takes the view out of mirrored mode and averages selected dB
 * values. It raises and persists the view's maximum when that is exceeded, and schedules a redraw
 * only when the level changes.
 */
package com.zensadex.android.voicecontrolcommons.activity.visualizer;

import android.content.Context;
import android.media.audiofx.Visualizer;

import com.zensadex.android.voicecontrolcommons.activity.view.VisualizerView;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

/**
 * A {@link android.media.audiofx.Visualizer.OnDataCaptureListener} which will do nothing unless the
 * activity is capturing.
 */
final class VisualizerCaptureListener implements Visualizer.OnDataCaptureListener {

    private final VisualizerActivity activity;
    private final VisualizerView view;

    VisualizerCaptureListener(VisualizerActivity activity, VisualizerView view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * startVisualizer does not request waveform data, so this stays empty.
     */
    @Override
    public final void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
    }

    @Override
    public final void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
        if (activity.capturing) {
            view.levelsEnabled = true;
            // The first frame after mirrored recognition levels switches back to unmirrored output levels,
            // with the stored maximum as range and 250 ms of smoothing.
            if (view.mirrored) {
                view.mirrored = false;
                view.dbRange = view.maxSpeakDb;
                view.smoothingMillis = 250;
            }

            double avg = 0;
            int length = bytes.length;

            int count = 0;
            for (int i = 0; i < length; i++) {
                // A zero byte gives negative infinity and a negative byte gives NaN; both are
                // skipped below.
                double rms1 = 20D * Math.log10(bytes[i]);

                // A value counts only if it exceeds the running sum: bytes 10, 100, 10 give 20,
                // 40, 20 dB; 20 and 40 are added (sum 60, count 2), and the last is skipped.
                if (!Double.isInfinite(rms1) && !Double.isNaN(rms1) && avg < rms1) {
                    avg += rms1;
                    count++;
                }
            }

            // avg is cast to int before dividing, so 60 over 2 yields 30; with no counted values
            // the level is 0.
            int fi = count > 0 ? (int) avg / count : 0;

            if (fi > view.maxSpeakDb) {
                view.maxSpeakDb = fi;
                // Persist the new maximum level
                AndroidUtils.applyEditor(view.getContext().getSharedPreferences("visualizerInfo", Context.MODE_PRIVATE).edit().putInt("maxSpeakDb", view.maxSpeakDb));
                view.dbRange = view.maxSpeakDb;
            }

            if (fi != view.targetLevel) {
                view.targetLevel = fi;
                view.scheduleRedraw();
            }
        }
    }
}

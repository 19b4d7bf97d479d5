/*
 * Base activity that drives an audio visualizer feeding a VisualizerView. startVisualizer attaches
 * a Visualizer to the output mix and registers a VisualizerCaptureListener for FFT data.
 * stopVisualizer disables it and hands it to a delayed release task. The listener reads the
 * capturing flag, set through setCapturing, to decide whether frames are processed.
 */
package com.zensadex.android.voicecontrolcommons.activity.visualizer;

import android.annotation.TargetApi;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.view.VisualizerView;

/**
 * Base Activity for the visualizer.
 */
@TargetApi(9)
public class VisualizerActivity extends AppCompatActivity {
    private Visualizer visualizer = null;
    private Handler handler = new Handler();
    private Visualizer.OnDataCaptureListener captureListener;
    /**
     * Volatile because the capture listener reads it without taking the activity's lock.
     */
    volatile boolean capturing;

    /**
     * Starts the visualizer.
     */
    public final synchronized void startVisualizer() {
        // Build.VERSION.SDK is a string, so it is parsed; the Visualizer class needs API level 9.
        if (Integer.parseInt(Build.VERSION.SDK) >= 9) {
            try {
                visualizer = new Visualizer(0);
                VisualizerView v = (VisualizerView) findViewById(R.id.visualizerView1);
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
                captureListener = new VisualizerCaptureListener(this, v);
                // Half the maximum capture rate, with FFT data only (waveform false, FFT true).
                visualizer.setDataCaptureListener(captureListener, Visualizer.getMaxCaptureRate() / 2, false, true);
                visualizer.setEnabled(true);
            } catch (Throwable x) {
                Log.e(getClass().getSimpleName(), "Unable to initialize the visualizer engine: ", x);
            }
        }
    }

    /**
     * Stops the visualizer.
     */
    public synchronized void stopVisualizer() {
        if (Integer.parseInt(Build.VERSION.SDK) >= 9 && visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.setDataCaptureListener(null, Visualizer.getMaxCaptureRate(), false, false);
            // Release waits 500 ms instead of happening here; the fields are cleared, so a
            // repeated stop does nothing.
            handler.postDelayed(new ReleaseVisualizerTask(this, visualizer), 500);

            visualizer = null;
            captureListener = null;
        }
    }

    /**
     * Enables or disables the processing of captured data.
     *
     * @param capturing Whether captured data is processed.
     */
    public final synchronized void setCapturing(boolean capturing) {
        this.capturing = capturing;
    }
}

/*
 * Records microphone audio into a named file under the app's external files directory.
 * startRecording checks that storage is mounted, prepares the directory and file, configures the
 * single MediaRecorder and starts it. stopRecording stops and releases that recorder. Both methods
 * are synchronized on the instance, so the recording flag and the recorder change together.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;

import java.io.File;
import java.io.IOException;

public final class AudioRecorder {
    final MediaRecorder recorder = new MediaRecorder();
    private final Context context;
    final File outputFile;
    private boolean recording;

    public AudioRecorder(Context context, String fileName) {
        this.context = context;
        this.outputFile = new File(context.getExternalFilesDir(null), fileName);
        this.recording = false;
    }

    public synchronized void startRecording() throws IOException {
        // A second call while already recording does nothing, so the current file is left alone.
        if (!this.recording) {
            String state = Environment.getExternalStorageState();
            if (state.equals("mounted")) {
                File parentDir = this.outputFile.getParentFile();
                if (parentDir.exists() || parentDir.mkdirs()) {
                    if (this.outputFile.exists()) {
                        this.outputFile.delete();
                    }
                    // The recorder is reset before each configuration so that source, format,
                    // encoder and output are set from a clean state, and prepare must come before
                    // start.
                    recorder.reset();
                    recorder.setAudioSource(6);
                    recorder.setOutputFormat(1);
                    recorder.setAudioEncoder(1);
                    recorder.setOutputFile(this.outputFile.getAbsolutePath());
                    recorder.prepare();
                    recorder.start();
                    this.recording = true;
                    return;
                }
                throw new IOException(this.context.getString(R.string.error_mic_test_cannot_create_file));
            }
            Log.w(getClass().getName(), "Cannot create file for audio recording on SD card because it is " + state + ".");
            throw new IOException(this.context.getString(R.string.error_mic_test_sdcard_not_mount));
        }
    }

    /**
     * Call this only after a successful startRecording, because MediaRecorder.stop throws when no
     * recording was started, and the recorder is released here.
     */
    public synchronized void stopRecording() {
        recorder.stop();
        recorder.release();
        this.recording = false;
    }
}

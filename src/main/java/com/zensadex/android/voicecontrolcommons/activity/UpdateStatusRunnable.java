/*
 * Starts recording on the mic test activity. MicTestCallback posts this to the UI thread once a
 * connection is reported.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class UpdateStatusRunnable implements Runnable {
    final MicTestCallback parent;
    
    
    UpdateStatusRunnable(MicTestCallback micTestCallback) {
        this.parent = micTestCallback;
    }
    
    
    @Override
    public final void run() {
        this.parent.activity.startRecording();
    }
}

/*
 * Receives connection events from a handler during the mic test and routes them to the mic test
 * activity. Errors and connects are moved onto the UI thread; disconnects release the recorder
 * directly on the calling thread.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;

final class MicTestCallback implements HandlerCallback {
    final MicTestActivity activity;
    
    
    MicTestCallback(MicTestActivity micTestActivity) {
        this.activity = micTestActivity;
    }


    /**
     * The byte argument is unused.
     */
    MicTestCallback(MicTestActivity micTestActivity, byte ignored) {
        this(micTestActivity);
    }
    
    
    @Override
    public final void onError() {
        this.activity.runOnUiThread(new ShowBluetoothErrorRunnable(this));
    }
    
    
    @Override
    public final void onDisconnected() {
        this.activity.releaseRecorder();
    }
    
    
    @Override
    public final void onConnected(boolean connected) {
        this.activity.runOnUiThread(new UpdateStatusRunnable(this));
    }
}

/*
 * Releases the mic test recorder once the Bluetooth error alert is done, reaching the activity
 * through ShowBluetoothErrorRunnable and its MicTestCallback.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class RetryRunnable implements Runnable {
    final ShowBluetoothErrorRunnable parent;
    
    
    RetryRunnable(ShowBluetoothErrorRunnable showBluetoothErrorRunnable) {
        this.parent = showBluetoothErrorRunnable;
    }
    
    
    @Override
    public final void run() {
        this.parent.parent.activity.releaseRecorder();
    }
}

/*
 * Shows the Bluetooth connection error alert on the mic test activity and passes showAlertThenRun
 * a RetryRunnable, which releases the recorder.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class ShowBluetoothErrorRunnable implements Runnable {
    final MicTestCallback parent;
    
    
    ShowBluetoothErrorRunnable(MicTestCallback micTestCallback) {
        this.parent = micTestCallback;
    }
    
    
    @Override
    public final void run() {
        // MicTestCallback.onError posts this with runOnUiThread, because the alert must be built
        // on the UI thread.
        AndroidUtils.showAlertThenRun(this.parent.activity, this.parent.activity.getString(R.string.errore_bluetooth), this.parent.activity.getString(R.string.errore_bluetooth_cannot_connect), new RetryRunnable(this));
    }
}

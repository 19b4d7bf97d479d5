/*
 * Broadcast receiver that acts only while the SpeechHandler is not stopped. On a connectivity
 * change it reports a restored network, but only if the handler had marked the network
 * unavailable. The recognizer exit broadcast stops the handler, and other actions are ignored.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class ConnectivityReceiver extends BroadcastReceiver {
    final SpeechHandler handler;

    ConnectivityReceiver(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if(handler.state != RecognizerState.STOP) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                if (handler.networkUnavailable) {
                    NetworkInfo netInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    // The network info extra can be absent, so null is treated as still
                    // disconnected.
                    if (netInfo != null && netInfo.isConnected()) {
                        handler.onNetworkRestored();
                    }
                }
            } else if ("com.zensadex.android.voicecontrolcommons.INTENT_EXIT_RECOGNIZER".equals(action)) {
                handler.stop();
            }
        }
    }
}

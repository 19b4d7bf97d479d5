/*
 * Resets state that stays stored in preferences across a restart, for any broadcast it receives.
 * The Bluetooth device count and address list go back to 0 and empty, the "EngineService" flag is
 * set to false, the last incoming-call state is removed, and the visualizer preferences are
 * cleared entirely. Each group is applied separately through AndroidUtils.applyEditor, all under a
 * lock on this receiver's class.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        synchronized (BootReceiver.class) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "bluetoothInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            // Count and list are reset together, matching BluetoothReceiver's rule that a zero
            // count goes with an empty list.
            sharedPreferencesEditor.putLong("connectedDevices", 0L);
            sharedPreferencesEditor.putString("connectedAddresses", "");
            AndroidUtils.applyEditor(sharedPreferencesEditor);
            SharedPreferences serviceInfo = context.getSharedPreferences(
                    "serviceInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = serviceInfo.edit();
            editor.putBoolean("EngineService", false);
            AndroidUtils.applyEditor(editor);
            SharedPreferences incomingCallSharedPreferences = context.getSharedPreferences(
                    "incomingCall", Context.MODE_PRIVATE);
            SharedPreferences.Editor incomingCallEditor = incomingCallSharedPreferences.edit();
            incomingCallEditor.remove("lastState");
            AndroidUtils.applyEditor(incomingCallEditor);
            SharedPreferences audioVisualizerSharedPreferences = context.getSharedPreferences(
                    "visualizerInfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor audioVisualizerEditor = audioVisualizerSharedPreferences
                    .edit();
            audioVisualizerEditor.clear();
            AndroidUtils.applyEditor(audioVisualizerEditor);
        }
    }

}

/*
 * When the phone starts ringing, decides whether to announce the caller and, if so, starts
 * IncomingCallService_ with the number in the "contactNumber" extra; all other call states are
 * ignored.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrolcommons.service.IncomingCallService_;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

public class IncomingCallReceiver extends BroadcastReceiver {

    @Override
    public synchronized void onReceive(final Context context, final Intent intent) {
        final String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            final SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            final boolean willAnnounce = sharedPreferences.getBoolean(
                    "announce_incoming_call_name", true);
            final boolean onlyOnBluetooth = sharedPreferences.getBoolean(
                    "announce_incoming_call_name_only_bluetooth", true);
            // This is the tracked Bluetooth device count that BluetoothReceiver maintains.
            final long connectedDevices = context.getSharedPreferences(
                    "bluetoothInfo", Context.MODE_PRIVATE).getLong(
                    "connectedDevices", 0L);
            final String contactNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // An announcement needs the preference on, a non-blank number, and, when restricted to
            // Bluetooth, at least one tracked device or a wired headset; e.g. with the restriction
            // on, a count of 0 and no headset, nothing starts.
            if (willAnnounce
                    && (!onlyOnBluetooth || connectedDevices > 0L
                            || audioManager.isWiredHeadsetOn())
                    && !VoiceTextUtils.isBlank((CharSequence) contactNumber)) {
                final Intent announceIntent = new Intent(context, IncomingCallService_.class);
                announceIntent.putExtra("contactNumber", contactNumber);
                context.startService(announceIntent);
            }
        }
    }
}

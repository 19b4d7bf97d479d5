/*
 * Tracks which connected Bluetooth devices either offer audio service or are listed by the user as
 * forced, keeping a count and a semicolon-separated upper-case address list in the "bluetoothInfo"
 * preferences. An ACL connect adds an address once, an ACL disconnect removes it, and the adapter
 * turning off clears the whole preference file. After each change to the list it may schedule a
 * reminder and then broadcasts HANDLE_BLUETOOTH_CHANGE. All work runs under a lock on the class,
 * so broadcasts handled in one process cannot interleave their read-modify-write of these
 * preferences.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public class BluetoothReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        synchronized (BluetoothReceiver.class) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Only STATE_OFF matters; clearing removes both the count and the list, so the
                // next connection starts from 0 and an empty list.
                if (state == BluetoothAdapter.STATE_OFF) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences(
                            "bluetoothInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.clear();
                    AndroidUtils.applyEditor(sharedPreferencesEditor);
                    Log.i("BluetoothReceiver",
                            "Cleared device count because bluetooth adabter has been turned off.");
                }
            } else {
                // Any action other than ACTION_STATE_CHANGED is handled as a device event, but
                // only ACL_CONNECTED and ACL_DISCONNECTED change stored state; other actions just
                // log the count.
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        "bluetoothInfo", Context.MODE_PRIVATE);
                long numConnectedDevices = sharedPreferences.getLong(
                        "connectedDevices", 0L);
                SharedPreferences defaultSharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                String rawForcedDevices = defaultSharedPreferences.getString(
                        "bluetooth_forced_devices", "");
                // The stored list is read only when the count is non-zero, so a zero count always
                // pairs with an empty working list.
                String rawConnectedAdresses = numConnectedDevices != 0L ? sharedPreferences
                        .getString("connectedAddresses", "").toUpperCase()
                        : "";
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                String address = device.getAddress();
                if (address != null) {
                    // Addresses are compared and stored upper-cased, so the same device reported
                    // in a different case still matches its stored entry.
                    address = address.toUpperCase();
                    if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                        Log.i("BluetoothReceiver", "ACTION_ACL_CONNECTED! Address: " + address);
                        BluetoothClass bluetoothClass = device.getBluetoothClass();
                        // A device that reports no BluetoothClass is treated as having no audio
                        // service.
                        boolean hasAudioService = bluetoothClass != null
                                && bluetoothClass.hasService(BluetoothClass.Service.AUDIO);
                        Log.i("BluetoothReceiver", "Has audio service: " + hasAudioService);
                        // A substring test on the raw forced-devices preference, so any separator
                        // between the listed addresses works.
                        boolean isForcedDevice = rawForcedDevices.contains(address);
                        Log.i("BluetoothReceiver", "Is audio forced: " + isForcedDevice);
                        if (hasAudioService || isForcedDevice) {
                            // Exact match against each stored entry keeps a device from being
                            // counted twice if it connects again without a disconnect; splitting
                            // an empty list yields one empty entry, which matches no address.
                            String[] addresses = rawConnectedAdresses.split(";");
                            boolean contains = false;
                            for (String knownAddress : addresses) {
                                if (knownAddress.equals(address)) {
                                    contains = true;
                                    break;
                                }
                            }
                            if (!contains) {
                                numConnectedDevices++;
                                // Example: list "AA:01" and new address "BB:02" give "AA:01;BB:02"
                                // and the count goes from 1 to 2; the first address is stored with
                                // no leading separator.
                                rawConnectedAdresses = rawConnectedAdresses.length() == 0 ? address
                                    : rawConnectedAdresses + ";" + address;
                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.putLong("connectedDevices",
                                        numConnectedDevices);
                                editor.putString("connectedAddresses",
                                        rawConnectedAdresses.toUpperCase());
                                AndroidUtils.applyEditor(editor);
                                final SharedPreferences preferences = PreferenceManager
                                        .getDefaultSharedPreferences(context);
                                final boolean onlyOnBluetooth = preferences.getBoolean(
                                        "reminder_only_bluetooth", true);
                                final boolean reminderForCalls = preferences.getBoolean(
                                        "reminder_calls", true);
                                final boolean reminderForMessages = preferences.getBoolean(
                                        "reminder_messages", true);
                                // Reads back the count just applied above, which matches the
                                // incremented local value.
                                final long connectedDevices = context.getSharedPreferences(
                                        "bluetoothInfo", Context.MODE_PRIVATE)
                                        .getLong("connectedDevices", 0L);
                                // A reminder is scheduled only when the count reaches exactly 1,
                                // the first tracked device connecting, with bluetooth-only
                                // reminders on and call or message reminders enabled.
                                if ((reminderForCalls || reminderForMessages) && onlyOnBluetooth
                                        && connectedDevices == 1L) {
                                    AndroidUtils.scheduleReminder(context);
                                }
                                context.sendBroadcast(new Intent(
                                        "com.zensadex.android.voicecontrolcommons.HANDLE_BLUETOOTH_CHANGE"));
                            }
                        }
                    } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                        Log.i("BluetoothReceiver", "ACTION_ACL_DISCONNECTED! Address: " + address);
                        String[] addresses = rawConnectedAdresses.split(";");
                        boolean contains = false;
                        for (int i = 0; i < addresses.length; i++) {
                            String knownAddress = addresses[i];
                            if (knownAddress.equals(address)) {
                                // Nulling the matched slot drops just that one entry; the rebuild
                                // below skips null slots.
                                addresses[i] = null;
                                contains = true;
                                break;
                            }
                        }
                        if (contains) {
                            numConnectedDevices--;
                            // Clamped at zero so the stored count never goes negative.
                            if (numConnectedDevices < 0L) {
                                numConnectedDevices = 0L;
                            }
                            // Rejoins the remaining entries with ";" and no leading separator,
                            // e.g. "AA:01;BB:02" minus "AA:01" gives "BB:02".
                            StringBuilder rawNewConnectedAdresses = new StringBuilder();
                            for (String knownAddress : addresses) {
                                if (knownAddress != null) {
                                    if (rawNewConnectedAdresses.length() != 0) {
                                        rawNewConnectedAdresses.append(";");
                                    }
                                    rawNewConnectedAdresses.append(knownAddress);
                                }
                            }
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putLong("connectedDevices",
                                    numConnectedDevices);
                            editor.putString("connectedAddresses",
                                    rawNewConnectedAdresses.toString().toUpperCase());
                            AndroidUtils.applyEditor(editor);
                            final SharedPreferences preferences = PreferenceManager
                                    .getDefaultSharedPreferences(context);
                            final boolean onlyOnBluetooth = preferences.getBoolean(
                                    "reminder_only_bluetooth", true);
                            final boolean reminderForCalls = preferences.getBoolean(
                                    "reminder_calls", true);
                            final boolean reminderForMessages = preferences.getBoolean(
                                    "reminder_messages", true);
                            final long connectedDevices = context.getSharedPreferences(
                                    "bluetoothInfo", Context.MODE_PRIVATE)
                                    .getLong("connectedDevices", 0L);
                            // Mirrors the connect case: a reminder is scheduled when the last
                            // tracked device leaves and the count drops to 0.
                            if ((reminderForCalls || reminderForMessages) && onlyOnBluetooth
                                    && connectedDevices == 0L) {
                                AndroidUtils.scheduleReminder(context);
                            }
                            context.sendBroadcast(new Intent(
                                    "com.zensadex.android.voicecontrolcommons.HANDLE_BLUETOOTH_CHANGE"));
                        }
                    }
                } else {
                    // An event without an address changes nothing; only the unchanged count is
                    // logged below.
                    Log.w("BluetoothReceiver", "Address missing! Skipped!");
                }
                Log.i("BluetoothReceiver", "Connected device count: " + numConnectedDevices);
            }
        }
    }

}

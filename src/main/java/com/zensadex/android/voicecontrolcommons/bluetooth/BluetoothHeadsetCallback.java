/*
 * Forwards events from the BluetoothScoHandler that BluetoothHeadsetHandler falls back to, sending
 * them on to the headset handler's own listener. Before it reports a connection, it stores the
 * connected device's address in the private "bluetoothInfo" preferences, so a later start can go
 * straight to SCO.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;

import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

final class BluetoothHeadsetCallback implements HandlerCallback {
  final BluetoothHeadsetHandler handler;


  BluetoothHeadsetCallback(final BluetoothHeadsetHandler handler) {
    this.handler = handler;
  }
  
  @Override
  public final void onDisconnected() {
    this.handler.notifyDisconnected();
  }

  @Override
  public final void onConnected(final boolean scoActivated) {
    final String[] addresses = AndroidUtils.getConnectedDeviceAddresses(this.handler.context);
    // An address is recorded only when exactly one device is connected. With zero or several
    // devices there is no single device to credit, and nothing is stored.
    if (addresses.length == 1) {
      String data = null;
      final SharedPreferences preferences = this.handler.context.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
      data = preferences.getString("scoAddresses", null);
      if (!VoiceTextUtils.isBlank(data)) {
        if (!data.contains(addresses[0])) {
          data += ";" + addresses[0];
        }
      } else {
        data = addresses[0];
      }
      final SharedPreferences.Editor edit = preferences.edit();
      edit.putString("scoAddresses", data.toUpperCase());
      AndroidUtils.applyEditor(edit);
    }    
    
    this.handler.notifyConnected(scoActivated);
  }

  @Override
  public final void onError() {
    this.handler.notifyError();
    
  }
  
}

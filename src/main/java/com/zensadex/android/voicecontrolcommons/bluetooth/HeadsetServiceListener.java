/*
 * Receives the headset profile proxy requested by BluetoothHeadsetHandler and starts voice
 * recognition on the first connected headset device. It registers HeadsetStateReceiver to hear the
 * audio result and schedules a five-second HeadsetTimeoutTask. It falls back to SCO when no device
 * is connected or when the start is refused.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.IntentFilter;
import android.util.Log;

import java.util.List;
import java.util.Timer;

final class HeadsetServiceListener implements BluetoothProfile.ServiceListener {
  final BluetoothHeadsetHandler handler;
  private final boolean allowA2dp;

  HeadsetServiceListener( final BluetoothHeadsetHandler handler, boolean allowA2dp ) {
    this.handler = handler;
    this.allowA2dp = allowA2dp;    
  }
  
  @Override
  public final void onServiceDisconnected( final int profile ) {
  }

  @Override
  public final void onServiceConnected( final int profile, final BluetoothProfile proxy ) {
    // A proxy that arrives after the handler was released, or for a listener it replaced, is
    // closed and starts nothing.
    if( this.handler.serviceListener != this ) {
      BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
      return;
    }
    this.handler.headset = (BluetoothHeadset) proxy;

    List<BluetoothDevice> devices = this.handler.headset.getConnectedDevices();
    if( devices.size() > 0 ) {
      Log.i("BluetoothHeadsetHandler","Starting voice recognition");    
      this.handler.device = devices.get(0);
      
      this.handler.stateReceiver = new HeadsetStateReceiver(this.handler);
      this.handler.context.registerReceiver(this.handler.stateReceiver, 
          new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED));

      // Both must be set before startVoiceRecognition, because HeadsetStateReceiver only accepts a
      // connection while connecting is true and the timer is present.
      this.handler.connecting = true;
      this.handler.timeoutTimer = new Timer();
      this.handler.timeoutTimer.schedule(new HeadsetTimeoutTask(this.handler,this.allowA2dp), 5000);
      if (!this.handler.headset.startVoiceRecognition(this.handler.device)) {
        // Immediate error.
        synchronized( this.handler ) {          
          // A timeout that has already fired has cleared connecting and fallen back on its own;
          // this check under the handler lock prevents a second fallback.
          if( this.handler.connecting && this.handler.timeoutTimer != null ) {
            Log.w("BluetoothHeadsetHandler","Connection error before timeout.");
            this.handler.connecting = false;
            this.handler.timeoutTimer.cancel();
            this.handler.timeoutTimer = null;          
            this.handler.fallbackToSco(this.allowA2dp);
          }
        }
      } else {
        Log.i("BluetoothHeadsetHandler","Voice recognition started");
      }
    } else {
      // With no connected headset device, voice recognition has nothing to start on.
      this.handler.fallbackToSco(this.allowA2dp);
    }
  }
  
}

/*
 * Fires five seconds after voice recognition is started. If no audio connection has been confirmed
 * by then, it stops the attempt and switches the handler to SCO.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.util.Log;

import java.util.TimerTask;

final class HeadsetTimeoutTask extends TimerTask {
  final BluetoothHeadsetHandler handler;
  private boolean allowA2dp;

  public HeadsetTimeoutTask( final BluetoothHeadsetHandler handler, final boolean enabledA2dp ) {
    this.handler = handler;
    this.allowA2dp = enabledA2dp;
  }

  @Override
  public final void run() {
    synchronized( this.handler ) {
      if( this.handler.connecting && ! this.handler.connected ) {
        Log.w("BluetoothHeadsetHandler","Timed out connection.");
        this.handler.connecting = false;
        this.handler.timeoutTimer = null;          
        // A failure to stop recognition is logged but does not prevent the SCO fallback.
        try {
          this.handler.headset.stopVoiceRecognition(this.handler.device);
        } catch( Exception e ) {
          Log.w("BluetoothHeadsetHandler","Error while canceling the voice recognition.",e);
        }
        this.handler.fallbackToSco(this.allowA2dp);
      }
    }
    
  }

}

/*
 * Ends an SCO attempt that has not connected within the scheduled delay: it stops further state
 * broadcasts, stops SCO and reports an error.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import java.util.TimerTask;

final class ScoTimeoutTask extends TimerTask {
  final BluetoothScoHandler handler;

  ScoTimeoutTask(final BluetoothScoHandler handler) {
    this.handler = handler;
  }

  @Override
  public final void run() {
    synchronized(this.handler.lock)
    {
      // The reference is cleared whether or not the attempt was still pending, since this timer
      // has now run.
      this.handler.timeoutTimer = null;
      if( this.handler.awaitingSco ) {
        Log.w("BluetoothScoHandler","Timed out SCO connection.");
        // Setting timedOut makes ScoStateReceiver ignore any broadcast that is already on its way.
        this.handler.timedOut = true;
        if( this.handler.scoReceiver != null ) {
          try {
            this.handler.context.unregisterReceiver(this.handler.scoReceiver);
          } catch( Exception e ) {
            // Ignore failures to unregister
          }
          this.handler.scoReceiver = null;
        }
        
        final AudioManager audioManager = (AudioManager) this.handler.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.stopBluetoothSco();
        this.handler.notifyError();
      }  
    }
  }
}

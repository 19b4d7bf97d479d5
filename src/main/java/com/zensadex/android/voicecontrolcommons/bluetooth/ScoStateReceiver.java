/*
 * Reacts to SCO audio state broadcasts for BluetoothScoHandler under its lock and reports
 * connected, disconnected or error to the listener. It cancels the pending timeout on a connect,
 * or on an error while still awaiting SCO.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;

final class ScoStateReceiver extends BroadcastReceiver
{
  final BluetoothScoHandler handler;
  
  ScoStateReceiver(final BluetoothScoHandler handler)
  {
    this.handler = handler;
  }
  
  @Override
  public final void onReceive(final Context context, final Intent intent)
  {
    synchronized( this.handler.lock )
    {
      // After ScoTimeoutTask has reported an error, later broadcasts are dropped so the listener
      // does not also hear a connect. The sticky broadcast sent at registration is skipped because
      // it holds the state from before startBluetoothSco.
      if( !this.handler.timedOut && !this.isInitialStickyBroadcast() ) {
        Log.i("BluetoothScoHandler","state: " + intent.getExtras().getInt( AudioManager.EXTRA_SCO_AUDIO_STATE ) );
        if( intent.getAction().equals( AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED ) ||
            intent.getAction().equals( AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED ) ) {
          final int state = intent.getExtras().getInt( AudioManager.EXTRA_SCO_AUDIO_STATE );
          
          if(state == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
            Log.i("BluetoothScoHandler","SCO connected.");
            this.handler.awaitingSco = false;
            if( this.handler.timeoutTimer != null ) {
              this.handler.timeoutTimer.cancel();
              this.handler.timeoutTimer = null;
            }
            
            this.handler.notifyConnected(true);
          } else if(state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED ) {
            
            Log.i("BluetoothScoHandler","Stopping engine due SCO disconnected.");
            this.handler.notifyDisconnected();
          } else if (state == AudioManager.SCO_AUDIO_STATE_ERROR) {
            // Only an error that arrives while still awaiting SCO cancels the timer; in either
            // case the error is passed on.
            if( this.handler.awaitingSco ) {
              this.handler.awaitingSco = false;
              if( this.handler.timeoutTimer != null ) {
                this.handler.timeoutTimer.cancel();
                this.handler.timeoutTimer = null;
              }
            }
            
            Log.e("BluetoothScoHandler","SCO error!");
            this.handler.notifyError();
          }
        }
      }
    }    
  }
}

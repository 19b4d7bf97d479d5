/*
 * Turns headset audio state broadcasts into connected and disconnected notifications on
 * BluetoothHeadsetHandler. It holds the handler's monitor so it does not race the timeout task.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.util.DebugLog;

final class HeadsetStateReceiver extends BroadcastReceiver
{
  final BluetoothHeadsetHandler handler;
  
  HeadsetStateReceiver( final BluetoothHeadsetHandler handler ) {
    this.handler = handler;
  }
  
  @Override
  public final void onReceive( final Context context, final Intent intent ) {
    synchronized( this.handler )
    {
      // The sticky broadcast delivered at registration carries an earlier state, not the result of
      // this attempt, so it is ignored.
      if( this.isInitialStickyBroadcast() ) {
      } else {
        final String action = intent.getAction();
        DebugLog.debug("BluetoothHeadsetHandler","Audio state changed: %s", action);
        final int state = intent.getIntExtra( BluetoothHeadset.EXTRA_STATE, -1 );
        DebugLog.debug("BluetoothHeadsetHandler","Audio state: %d",state);
        if( state == BluetoothHeadset.STATE_AUDIO_CONNECTED ) {
          
          Log.i("BluetoothHeadsetHandler","Voice recognition connected");
          // A connection counts only while the attempt is still pending. Once HeadsetTimeoutTask
          // has cleared connecting and switched to SCO, a late connect is only logged.
          if( this.handler.connecting && this.handler.timeoutTimer != null ) {
            this.handler.connected = true;
            this.handler.connecting = false;
            this.handler.timeoutTimer.cancel();
            this.handler.timeoutTimer = null;
            this.handler.notifyConnected(true);
          } else {
            Log.i("BluetoothHeadsetHandler","Timeout expired");
          }
        } else if( state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED ) {
          Log.i("BluetoothHeadsetHandler","Voice recognition disconnected");
          // Disconnects are reported whatever the state of the attempt.
          this.handler.notifyDisconnected();
        }
      }
    }
  }
}

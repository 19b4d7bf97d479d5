/*
 * Brings up a Bluetooth SCO audio link through AudioManager and reports the result through the
 * VoiceHandler callbacks. startConnection registers a ScoStateReceiver for SCO state broadcasts
 * and schedules a ScoTimeoutTask. Whichever of the two sees the result first clears awaitingSco
 * and the timer under the shared lock, so the other does not report it again.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;

import java.util.Timer;

/**
 * Handler for the SCO bluetooth connection.
 *
 */
public final class BluetoothScoHandler extends VoiceHandler
{

  /**
   * Guards awaitingSco, timedOut and timeoutTimer across the broadcast callbacks, the timer thread
   * and release.
   */
  final Object lock = new Object();
  /**
   * True only between starting SCO and the first of these: a connected or error state, a timeout,
   * or release.
   */
  boolean awaitingSco = false;
  Timer timeoutTimer = null;
  public boolean scoStarted;
  public boolean timedOut;
  
  ScoStateReceiver scoReceiver = null;
    
  public BluetoothScoHandler(final Context context) {
    super(context);
  }

  @Override
  public final void startConnection( final boolean enabledA2dp )
  {
    Log.i("BluetoothScoHandler","Starting bluetooth connection");
    final AudioManager audioManager = (AudioManager) this.context.getSystemService( Context.AUDIO_SERVICE);
    this.scoReceiver = new ScoStateReceiver(this);
    // SCO is started unless it is already on, or A2DP is allowed and active. For example, with
    // enabledA2dp false and only A2DP on, SCO is still started.
    if (!audioManager.isBluetoothScoOn() && !(enabledA2dp && audioManager.isBluetoothA2dpOn())) {
      Log.i("BluetoothScoHandler","Starting SCO connection");      
      // Send SCO up
      this.awaitingSco = true;
      this.scoStarted = true;
      this.timedOut = false;
      this.timeoutTimer = new Timer();
      // Gives SCO ten seconds to reach the connected state before ScoTimeoutTask reports an error.
      this.timeoutTimer.schedule(new ScoTimeoutTask(this), 10000);
      final IntentFilter filter = new IntentFilter();
      // Ice Cream Sandwich and later send the updated action and earlier releases send the changed
      // one; ScoStateReceiver accepts either.
      if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);        
      } else {
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
      }
      this.context.registerReceiver(scoReceiver, filter);
      audioManager.startBluetoothSco();
    } else {
      Log.i("BluetoothScoHandler","SCO or A2dp already connected. Is SCO on? " + audioManager.isBluetoothScoOn() );
      this.notifyConnected(audioManager.isBluetoothScoOn());
    }
  }


  /**
   * Stops listening for the voice recognition
   */
  @Override
  public final void stopListening() {
    if( this.scoStarted ) {
      Log.i("BluetoothScoHandler","Closing sco connection");        

      final AudioManager audioManager = (AudioManager) this.context.getSystemService( Context.AUDIO_SERVICE);
      audioManager.stopBluetoothSco();      
    }
  }

  /**
   * Release the Bluetooth resources
   */
  @Override
  public final void release()
  {
    Log.i("BluetoothScoHandler","Releasing bluetooth connection");
    synchronized (this.lock) {
      if (this.timeoutTimer != null) {
        this.timeoutTimer.cancel();
        this.timeoutTimer = null;
      }
      this.awaitingSco = false;
    }
    if (scoReceiver != null) {
      try {
        this.context.unregisterReceiver(scoReceiver);
      } catch( Exception e ) {
        // Ignore failures to unregister
      }
      this.scoReceiver = null;
    }
  }
}

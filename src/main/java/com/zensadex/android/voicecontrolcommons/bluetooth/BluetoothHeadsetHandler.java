/*
 * Connects a Bluetooth headset for voice input, first through the headset profile's voice
 * recognition and otherwise through a plain SCO audio link. startConnection either reports an
 * active A2DP link at once, goes straight to SCO for a single remembered device, or asks the
 * adapter for a headset proxy that HeadsetServiceListener then handles. That listener,
 * HeadsetStateReceiver and HeadsetTimeoutTask write this class's package fields and coordinate on
 * this object's monitor, which releaseHeadset also holds. fallbackToSco clears the headset side
 * before handing over to a BluetoothScoHandler.
 */
package com.zensadex.android.voicecontrolcommons.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.handler.HandlerCallback;
import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Arrays;
import java.util.Timer;

/**
 * Handles the Bluetooth connection.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class BluetoothHeadsetHandler extends VoiceHandler
{
  BroadcastReceiver stateReceiver = null;
  private BluetoothScoHandler scoHandler = null;
  BluetoothProfile.ServiceListener serviceListener = null;
  BluetoothHeadset headset = null;
  BluetoothDevice device = null;
  Timer timeoutTimer = null;
  /**
   * True from the start of voice recognition until it connects, times out or fails. The state
   * receiver and the timeout task each act only while it is true, so only one of them wins.
   */
  boolean connecting = false;
  /**
   * Set only when the audio state broadcast confirms the connection in time; once it is true,
   * HeadsetTimeoutTask skips its fallback.
   */
  public boolean connected = false;
  
  public BluetoothHeadsetHandler(final Context context) {
    super(context);
  }

  @Override
  public final void setListener( HandlerCallback listener ) {
    this.listener = listener;
  }
  
  /**
   * Start the bluetooth connection
   * @param enabledA2dp If true, gets bluetooth connection from
   *                  alread set up A2DP also.
   */
  @Override
  public final void startConnection(final boolean enabledA2dp) {
    Log.i("BluetoothHeadsetHandler", "Starting bluetooth connection");
    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);    
    if (enabledA2dp && audioManager.isBluetoothA2dpOn()) {
      Log.i("BluetoothHeadsetHandler", "A2dp already connected.");
      this.notifyConnected(audioManager.isBluetoothScoOn());
    } else {
      boolean useDefaultAdapter = true;
      final String[] addresses = AndroidUtils.getConnectedDeviceAddresses(this.context);      

      final SharedPreferences preferences = context.getSharedPreferences("bluetoothInfo", Context.MODE_PRIVATE);
      final String data = preferences.getString("scoAddresses", null);
      final String[] savedAddresses = VoiceTextUtils.isBlank(data) ? new String[] {} : data.toUpperCase().split(";");
      // Takes the SCO shortcut only when exactly one address has been saved and that device is
      // among those connected now. For example, saved "X" with connected {"X","Y"} goes to SCO,
      // while saved "X;Y" splits into two entries and uses the headset profile.
      if (savedAddresses.length == 1 && addresses.length > 0 && Arrays.asList(addresses).contains(savedAddresses[0]) ) {
        useDefaultAdapter = false;
        this.fallbackToSco(enabledA2dp);
      }
      if( useDefaultAdapter ) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The listener is stored before the proxy is requested, so onServiceConnected can tell
        // whether it is still the current one.
        serviceListener = new HeadsetServiceListener(this,enabledA2dp);
        adapter.getProfileProxy(context, serviceListener , BluetoothProfile.HEADSET);
      }
    }
  }
  
  final void fallbackToSco(final boolean enabledA2dp) {
    Log.i("BluetoothHeadsetHandler", "Falling back to SCO bluetooth");
    
    // Clears the timer, proxy and receiver first, so a pending headset timeout or audio broadcast
    // cannot also act after SCO takes over.
    this.releaseHeadset();
    this.scoHandler = new BluetoothScoHandler(this.context);
    scoHandler.setListener(new BluetoothHeadsetCallback(this));
    scoHandler.startConnection(enabledA2dp);
  }

  /**
   * Stops listening for the voice recognition
   */
  @Override
  public final void stopListening() {
    if (scoHandler != null) {
      scoHandler.stopListening();
    } else if (headset != null && device != null) {
      headset.stopVoiceRecognition(device);
    }
  }

  /**
   * Release the bluetooth resources.
   */
  @Override
  public final void release() {
    Log.i("BluetoothHeadsetHandler", "Releasing bluetooth connection");

    if( this.scoHandler != null ) {
      this.scoHandler.release();
      this.scoHandler = null;
    }
    this.releaseHeadset();    
  }
  
  private synchronized void releaseHeadset() {
    Log.i("BluetoothHeadsetHandler", "Releasing headset resources");
    // Clearing connecting together with the timer makes a HeadsetTimeoutTask or audio broadcast
    // that runs after release do nothing.
    if (timeoutTimer != null) {
      connecting = false;
      timeoutTimer.cancel();
      timeoutTimer = null;
    }

    if (headset != null) {
      BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, headset);
      headset = null;
    }

    // Dropping this reference makes HeadsetServiceListener close, rather than use, a proxy that
    // arrives later.
    serviceListener = null;
    
    if (stateReceiver != null) {
      try {
        this.context.unregisterReceiver(stateReceiver);
        this.stateReceiver = null;
      } catch (Exception e) {
        // Ignore failures to unregister
      }
    }

  }
}

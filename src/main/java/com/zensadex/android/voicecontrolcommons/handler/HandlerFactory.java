/*
 * Chooses the headset handler, which relies on the profile proxy API, on Honeycomb and later, and
 * the plain SCO handler on older releases.
 */
package com.zensadex.android.voicecontrolcommons.handler;

import android.content.Context;
import android.os.Build;

import com.zensadex.android.voicecontrolcommons.bluetooth.BluetoothHeadsetHandler;
import com.zensadex.android.voicecontrolcommons.bluetooth.BluetoothScoHandler;

public final class HandlerFactory {


  public static VoiceHandler create(final Context context) {
    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
      return new BluetoothHeadsetHandler(context);
    }
    return new BluetoothScoHandler(context);
  }

}

package com.zensadex.android.voicecontrolcommons.handler;

public interface HandlerCallback {
  /**
   * Callback executed by the handler
   * to inform that the sco connection was stablished.
   */
  void onConnected( boolean scoActivated );

  /**
   * Sent when the audio link goes down.
   */
  void onDisconnected();
  
  /**
   * Sent when connecting fails or times out.
   */
  void onError();
}

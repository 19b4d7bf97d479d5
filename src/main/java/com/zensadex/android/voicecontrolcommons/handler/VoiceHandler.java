package com.zensadex.android.voicecontrolcommons.handler;

import android.content.Context;

/**
 * Base class for handlers
 */
public abstract class VoiceHandler {

  /**
   * Null means no callback is set; each notify method then does nothing.
   */
  public HandlerCallback listener = null;

  /**
   * Used by subclasses for system services, preferences and registering broadcast receivers.
   */
  public final Context context;

  public VoiceHandler( Context context )
  {
    this.context = context;
  }

  /**
   * Sets the callback executed by the handler
   * to inform that the sco connection was stablished.
   * 
   * @param listener The callback to call.
   */
  public void setListener( HandlerCallback listener ) {
    this.listener = listener;
  }
  
  /**
   * Release the resources used by the handler.
   */
  public abstract void release();

  /**
   * Start the bluetooth connection
   * @param enabledA2dp If true, gets bluetooth connection from
   *                  already set up A2DP also.
   */
  public abstract void startConnection(boolean enabledA2dp);

  /**
   * Stops listening for the voice recognition
   */
  public abstract void stopListening();

  /**
   * Reports a failure to the listener if one is set, otherwise does nothing.
   */
  public final void notifyError() {
    if( listener != null ) {
      listener.onError();    
    }
  }

  /**
   * Calls the callback, notifing the user that the bluetooth connection
   * is established successfuly.
   */
  public final void notifyConnected(boolean scoActivated) {
    if( listener != null ) {
      listener.onConnected(scoActivated);
    }
  }

  /**
   * Calls the callback, notifing the user that the bluetooth connection
   * was closed.
   */
  public final void notifyDisconnected() {
    if( listener != null ) {
      listener.onDisconnected();    
    }
  }
}

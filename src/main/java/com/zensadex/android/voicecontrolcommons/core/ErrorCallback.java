package com.zensadex.android.voicecontrolcommons.core;

/**
 * Reports success, or failure together with its exception.
 */
public abstract interface ErrorCallback {
  public abstract void onSuccess();
  public abstract void onError(Exception e);
}

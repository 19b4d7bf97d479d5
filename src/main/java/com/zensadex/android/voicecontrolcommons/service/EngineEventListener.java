/*
 * Callbacks for an audio level, a paused-call notice and an intent to deliver.
 */
package com.zensadex.android.voicecontrolcommons.service;

import android.content.Intent;

public interface EngineEventListener {

    public void onAudioLevel(float volume);

    public void onCallPaused();

    public void dispatchIntent(Intent intent);
}

/*
 * Stops and releases the mic test player when its dialog is cancelled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.media.MediaPlayer;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {
    final MicTestActivity activity;
    private final MediaPlayer player;

    
    public PlayerCancelListener(MicTestActivity micTestActivity, MediaPlayer mediaPlayer) {
        this.activity = micTestActivity;
        this.player = mediaPlayer;
    }

    
    @Override
    public final void onCancel(DialogInterface anInterface) {
        // stop() and release() sit in separate try blocks, so a failing stop, for example in a
        // state where stopping is not allowed, still lets release() run.
        try {
            this.player.stop();
        } catch (Exception e) {
        }
        try {
            this.player.release();
        } catch (Exception e2) {
        }
    }
}

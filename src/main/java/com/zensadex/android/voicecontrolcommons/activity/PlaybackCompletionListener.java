/*
 * When playback completes, schedules dismissal of the progress dialog on the UI thread and
 * releases the player.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final MicTestActivity activity;
    
    
    PlaybackCompletionListener(MicTestActivity micTestActivity) {
        this.activity = micTestActivity;
    }


    PlaybackCompletionListener(MicTestActivity micTestActivity, byte ignored) {
        this(micTestActivity);
    }
    
    
    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Only a dialog that is still showing is dismissed. If none is showing,
        // DismissDialogRunnable is not posted, so onPlaybackFinished is not called from here.
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.runOnUiThread(new DismissDialogRunnable(this));
        }
        if (mp != null) {
            // Errors from release() are ignored.
            try {
                mp.release();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Closes the mic test's progress dialog, then reports that playback has finished.
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class DismissDialogRunnable implements Runnable {
    final PlaybackCompletionListener parent;
    
    
    DismissDialogRunnable(PlaybackCompletionListener parent) {
        this.parent = parent;
    }
    
    
    @Override
    public final void run() {
        // Failures from dismiss() are swallowed so that onPlaybackFinished still runs, for example
        // when the dialog's window is already gone.
        try {
            this.parent.activity.progressDialog.dismiss();
        } catch (Exception e) {
        }
        MicTestActivity.onPlaybackFinished(this.parent.activity);
    }
}

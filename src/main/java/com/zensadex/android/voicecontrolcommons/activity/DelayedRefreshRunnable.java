/*
 * Runs the next refresh step by calling ConfigActivity.refresh with the stored index plus one. For
 * example, an index of 2 leads to refresh(activity, 3).
 */
package com.zensadex.android.voicecontrolcommons.activity;

final class DelayedRefreshRunnable implements Runnable {
    final ConfigActivity activity;
    final int index;

    
    DelayedRefreshRunnable(ConfigActivity configActivity, int i) {
        this.activity = configActivity;
        this.index = i;
    }

    
    @Override
    public final void run() {
        ConfigActivity.refresh(this.activity, this.index + 1);
    }
}

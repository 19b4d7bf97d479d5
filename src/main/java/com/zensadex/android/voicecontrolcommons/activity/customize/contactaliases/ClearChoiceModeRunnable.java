package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.widget.ListView;

/**
 * When run, resets a list view to no-choice mode; AliasActionModeCallback posts it at action-mode
 * teardown.
 */
final class ClearChoiceModeRunnable implements Runnable {
    final AliasActionModeCallback callback;
    final ListView listView;

    ClearChoiceModeRunnable(final AliasActionModeCallback callback, final ListView listView) {
        this.callback = callback;
        this.listView = listView;
    }

    @Override
    public final void run() {
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
    }
}

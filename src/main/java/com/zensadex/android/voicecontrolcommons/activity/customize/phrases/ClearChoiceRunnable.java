/*
 * ActionModeCallback.onDestroyActionMode posts this runnable. When the list view's queue runs it,
 * the list goes back to no-choice mode, the same mode the fragment uses while no action mode is
 * active.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.widget.AbsListView;
import android.widget.ListView;

final class ClearChoiceRunnable implements Runnable
{
    final ListView listView;

    final ActionModeCallback parentCallback;

    ClearChoiceRunnable(final ActionModeCallback actionModeCallback, ListView listView)
    {
        this.parentCallback = actionModeCallback;
        this.listView = listView;
    }

    @Override
    public final void run()
    {
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }
}

/*
 * Turns off choice mode on a list in a deferred step, posted by the action mode callback when the
 * mode ends so that it runs after the checks are cleared.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.widget.AbsListView;
import android.widget.ListView;

final class AppAliasChoiceResetTask implements Runnable {

    final AppAliasActionModeCallback outer;

    final ListView listView;

    AppAliasChoiceResetTask(AppAliasActionModeCallback outer, ListView listView) {
        this.outer = outer;
        this.listView = listView;
    }

    @Override
    public final void run() {
        listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }

}

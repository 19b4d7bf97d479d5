/*
 * Starts the multi-select action mode on a long press. It switches the list to multiple choice,
 * checks the pressed row and stores the new mode on the fragment.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

final class AppAliasLongClickListener implements AdapterView.OnItemLongClickListener {

    final AppAliasListFragment mAppAliasListFragment;

    AppAliasLongClickListener(AppAliasListFragment appAliasListFragment) {
        this.mAppAliasListFragment = appAliasListFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean result = false;
        // While a mode is already running, the press is left unhandled by returning false.
        if (mAppAliasListFragment.actionMode != null) {
            result = false;
        } else {
            // Multiple choice must be set first, because a list in no-choice mode ignores
            // setItemChecked.
            mAppAliasListFragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            mAppAliasListFragment.listView.setItemChecked(position, true);
            mAppAliasListFragment.actionMode = (
                    (ActionBarActivity) mAppAliasListFragment.getActivity()
            ).startSupportActionMode(mAppAliasListFragment.actionModeCallback);
            result = true;
        }
        return result;
    }

}

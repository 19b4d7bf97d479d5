/*
 * Turns a long press on an alias row into the start of multi-select. It switches the fragment's
 * list to multiple choice, checks the pressed row and starts the support action mode, storing the
 * result on the fragment.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Starts the action mode on long click, if no action mode is already active.
 */
final class AliasItemLongClickListener implements
        AdapterView.OnItemLongClickListener {
    final AliasListFragment fragment;

    AliasItemLongClickListener(final AliasListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterView,
            View view, int position, long id) {
        // Returning false reports the press as not consumed and leaves the running action mode and
        // its selection untouched.
        if(this.fragment.actionMode != null) {
            return false;
        }

        this.fragment.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        this.fragment.listView.setItemChecked(position, true);
        this.fragment.actionMode = ((ActionBarActivity) this.fragment.getActivity())
                .startSupportActionMode(this.fragment.actionModeCallback);
        return true;
    }
}

/*
 * On a long press, starts the contextual action mode if none is running. The list switches to
 * multiple choice, the pressed row is checked, and the new mode is stored in the fragment.
 * Returning true consumes the press. While a mode is already active, it does nothing and returns
 * false.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
* Long-click listener of list view.
*/
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{

    final CustomizeActionFragment fragment;

    ItemLongClickListener(CustomizeActionFragment customizeActionFragment)
    {
        this.fragment = customizeActionFragment;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position,
        long id)
    {
        boolean consume = false;
        if (null == this.fragment.actionMode)
        {
            this.fragment.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            this.fragment.listView.setItemChecked(position, true);
            this.fragment.actionMode =
                ((ActionBarActivity) this.fragment.getActivity()).startSupportActionMode(this.fragment.actionModeCallback);
            consume = true;
        }
        return consume;
    }

}

package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.view.View;

/**
* Pref click listener that invokes any click listener in the pref.
*/
final class RemoveClickForwarder implements View.OnClickListener
{
    /**
     * Reads clickListener on each click, so a null or later-changed listener is handled without
     * rebinding.
     */
    final ActionTextPreference preference;

    RemoveClickForwarder(ActionTextPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(View v)
    {
        if (null != this.preference.clickListener)
        {
            this.preference.clickListener.onClick(v);
        }
    }
}

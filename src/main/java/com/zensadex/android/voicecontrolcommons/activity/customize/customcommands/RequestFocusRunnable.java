/*
 * Runnable that moves focus to a given EditText when run; as a Runnable, callers can post it to
 * run later on a view's queue.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.widget.EditText;

final class RequestFocusRunnable implements Runnable
{
    final CustomCommandEditActivity activity;
    final EditText editText;

    RequestFocusRunnable (CustomCommandEditActivity activity, EditText editText)
    {
        this.activity = activity;
        this.editText = editText;
    }

    @Override
    public final void run ()
    {
        editText.requestFocus ();
    }
}

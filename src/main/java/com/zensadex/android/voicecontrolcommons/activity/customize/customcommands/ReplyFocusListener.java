/*
 * Focus listener that records which reply row holds focus by storing the reply's UUID in the
 * activity, and clears it to null when focus leaves.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class ReplyFocusListener implements View.OnFocusChangeListener
{
    final Reply reply;
    final CustomCommandEditActivity activity;

    ReplyFocusListener (CustomCommandEditActivity activity, Reply reply)
    {
        this.activity = activity;
        this.reply = reply;
    }

    @Override
    public final void onFocusChange (View v, boolean hasFocus)
    {
        if (hasFocus)
            activity.focusedItemId = reply.uuid;
        else
            activity.focusedItemId = null;
    }
}

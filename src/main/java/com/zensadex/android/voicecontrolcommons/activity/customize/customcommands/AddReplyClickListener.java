/*
 * Click handler that creates an empty Reply and hands it to the edit activity, which adds it as a
 * new reply row.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class AddReplyClickListener implements View.OnClickListener
{
    final CustomCommandEditActivity activity;

    AddReplyClickListener (CustomCommandEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick (View v)
    {
        Reply reply = new Reply ();
        activity.addReplyView (reply, true);
    }
}

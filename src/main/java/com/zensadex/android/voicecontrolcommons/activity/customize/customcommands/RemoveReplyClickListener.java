/*
 * Click handler for a reply row's remove control that asks before anything changes. It opens a
 * warning dialog, passing a RemoveReplyConfirmListener built on this listener so the later removal
 * can reach its row view and reply, plus a null second listener.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class RemoveReplyClickListener implements View.OnClickListener
{
    final View rowView;
    final Reply reply;
    final CustomCommandEditActivity activity;

    /**
     * Row view and reply are kept together so a confirmed removal updates both the screen and the
     * list.
     */
    RemoveReplyClickListener (CustomCommandEditActivity activity, View rowView, Reply reply)
    {
        this.activity = activity;
        this.rowView = rowView;
        this.reply = reply;
    }

    @Override
    public final void onClick (View v)
    {
        AndroidUtils.createConfirmDialog ((Context) activity,
            activity.getString (R.string.title_warning),
            activity.getString (R.string.message_customize_command_simple_remove_reply),
            new RemoveReplyConfirmListener (this),
            (DialogInterface.OnClickListener) null);
    }

}

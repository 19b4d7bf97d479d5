/*
 * Confirmed removal of a reply row: marks the command changed, drops the row view from the reply
 * container and the Reply from the activity's list, then refreshes the add-reply button.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

final class RemoveReplyConfirmListener implements DialogInterface.OnClickListener
{
    final RemoveReplyClickListener parent;

    RemoveReplyConfirmListener (RemoveReplyClickListener parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        parent.activity.changed = true;
        parent.activity.replyContainer.removeView (parent.rowView);
        // Both removals are needed to keep the visible rows and the reply list in step.
        parent.activity.replies.remove (parent.reply);
        parent.activity.updateReplyAddButton ();
    }
}

package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

/**
 * Every click deletes the command; which button was pressed is ignored.
 */
final class ExitConfirmListener implements DialogInterface.OnClickListener
{
    final CustomCommandEditActivity activity;

    ExitConfirmListener (CustomCommandEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        activity.deleteCommand ();
    }
}

/*
 * Dialog button handler that tells the user their edits were dropped with a long toast and then
 * finishes the edit activity without saving.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;

final class DiscardChangesListener2 implements DialogInterface.OnClickListener
{
    final CustomCommandEditActivity activity;
    
    DiscardChangesListener2 (CustomCommandEditActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        // The pressed button is ignored, so every click discards and closes.
        Toast.makeText (activity, R.string.message_customize_changes_discarded, Toast.LENGTH_LONG).show ();
        activity.finish ();
    }
}

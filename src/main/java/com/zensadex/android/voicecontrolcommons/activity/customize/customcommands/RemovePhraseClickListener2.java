/*
 * Click handler for a phrase row's remove control that asks before anything changes. It opens a
 * warning dialog, passing a RemovePhraseConfirmListener2 built on this listener so the later
 * removal can reach its row view and phrase, plus a null second listener.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class RemovePhraseClickListener2 implements View.OnClickListener
{
    final View rowView;
    final Phrase phrase;
    final CustomCommandEditActivity activity;

    /**
     * Row view and phrase are kept together so a confirmed removal updates both the screen and the
     * list.
     */
    RemovePhraseClickListener2 (CustomCommandEditActivity activity, View rowView, Phrase phrase)
    {
        this.activity = activity;
        this.rowView = rowView;
        this.phrase = phrase;
    }

    @Override
    public final void onClick (View v)
    {
        AndroidUtils.createConfirmDialog ((Context) activity,
            activity.getString (R.string.title_warning),
            activity.getString (R.string.message_customize_command_remove_phrase),
            new RemovePhraseConfirmListener2 (this),
            (DialogInterface.OnClickListener) null);
    }

}

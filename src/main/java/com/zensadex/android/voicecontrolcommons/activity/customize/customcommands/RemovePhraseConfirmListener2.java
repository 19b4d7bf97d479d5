/*
 * Confirmed removal of a phrase row: marks the command changed, drops the row view from the phrase
 * container and the Phrase from the activity's list, then refreshes the add-phrase button.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

final class RemovePhraseConfirmListener2 implements DialogInterface.OnClickListener
{
    final RemovePhraseClickListener2 parent;

    RemovePhraseConfirmListener2 (RemovePhraseClickListener2 parent)
    {
        this.parent = parent;
    }

    @Override
    public final void onClick (DialogInterface dialog, int which)
    {
        parent.activity.changed = true;
        parent.activity.phraseContainer.removeView (parent.rowView);
        // Both removals are needed to keep the visible rows and the phrase list in step.
        parent.activity.phrases.remove (parent.phrase);
        parent.activity.updatePhraseAddButton ();
    }
}

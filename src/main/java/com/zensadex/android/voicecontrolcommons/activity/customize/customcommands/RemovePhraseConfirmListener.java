/*
 * On confirmation, marks the editor changed, removes the row view from the phrases container and
 * the phrase from the list, then refreshes the add-phrase button, which can reappear once no blank
 * row remains.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

final class RemovePhraseConfirmListener implements DialogInterface.OnClickListener {
    private final RemovePhraseClickListener listener;

    RemovePhraseConfirmListener(RemovePhraseClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        listener.activity.hasChanges = true;
        listener.activity.phrasesContainer.removeView(listener.phraseView);
        listener.activity.phrases.remove(listener.phrase);
        listener.activity.updateAddPhraseButton();
    }
}

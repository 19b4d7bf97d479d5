/*
 * Posted by PhraseTextWatcher: shows the row's remove button when the phrase text is non-blank,
 * hides it otherwise, and then has the activity refresh its add-phrase button.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

final class RemoveButtonUpdater implements Runnable {
    private final PhraseTextWatcher watcher;

    RemoveButtonUpdater(PhraseTextWatcher listener) {
        this.watcher = listener;
    }

    @Override
    public final void run() {
        if (VoiceTextUtils.isBlank(watcher.phrase.text)) {
            watcher.removeButton.setVisibility(View.INVISIBLE);
        } else {
            watcher.removeButton.setVisibility(View.VISIBLE);
        }
        watcher.activity.updateAddPhraseButton();
    }
}

/*
 * Deferred UI update for one phrase row: hides its visibility view while the phrase text is blank
 * and shows it otherwise, then lets the activity refresh its add-phrase button.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

final class PhraseVisibilityRunnable implements Runnable
{
    final PhraseTextWatcher2 watcher;

    PhraseVisibilityRunnable (PhraseTextWatcher2 watcher)
    {
        this.watcher = watcher;
    }

    @Override
    public final void run ()
    {
        // INVISIBLE rather than GONE keeps the hidden view's layout space reserved.
        if (VoiceTextUtils.isBlank ((CharSequence) watcher.phrase.text))
            watcher.visibilityView.setVisibility (View.INVISIBLE);
        else
            watcher.visibilityView.setVisibility (View.VISIBLE);
        watcher.activity.updatePhraseAddButton ();
    }
}

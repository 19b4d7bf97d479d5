/*
 * Tracks which phrase row has focus: gaining focus stores the phrase's UUID in the activity's
 * focusedPhraseId, and losing focus sets that field back to null.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class PhraseFocusListener implements View.OnFocusChangeListener {
    private final CustomCommandEditActivity2 activity;
    private final CommandPhrase phrase;

    PhraseFocusListener(
            CustomCommandEditActivity2 activity,
            CommandPhrase phrase) {
        this.activity = activity;
        this.phrase = phrase;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            activity.focusedPhraseId = phrase.id;
        } else {
            activity.focusedPhraseId = null;
        }
    }
}

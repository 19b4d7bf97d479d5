/*
 * Keeps a CommandPhrase's text in step with its edit field. After each change the text is copied
 * into the phrase, and then a RemoveButtonUpdater is posted to the row view. That way the remove
 * button and the add-phrase button are refreshed after the text change finishes rather than inside
 * the callback. The activity, phrase and remove button fields are package-private because the
 * updater reads them.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PhraseTextWatcher implements TextWatcher {
    final CustomCommandEditActivity2 activity;
    final CommandPhrase phrase;
    private final View phraseView;
    final View removeButton;

    PhraseTextWatcher(CustomCommandEditActivity2 activity, CommandPhrase phrase,
                      View phraseView, View removeButton) {
        this.activity = activity;
        this.phrase = phrase;
        this.phraseView = phraseView;
        this.removeButton = removeButton;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        phrase.text = editable.toString();
        phraseView.post(new RemoveButtonUpdater(this));
    }
}

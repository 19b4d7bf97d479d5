/*
 * Text watcher for one phrase's input field that keeps Phrase.text equal to the typed text. After
 * each edit it posts a PhraseVisibilityRunnable to the input view, which updates the row's
 * visibility view and the activity's add-phrase button.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class PhraseTextWatcher2 implements TextWatcher
{
    final Phrase phrase;
    final CustomCommandEditActivity activity;
    final View inputView;
    final View visibilityView;

    PhraseTextWatcher2 (CustomCommandEditActivity activity, Phrase phrase, View inputView, View visibilityView)
    {
        this.activity = activity;
        this.phrase = phrase;
        this.inputView = inputView;
        this.visibilityView = visibilityView;
    }
    
    @Override
    public final void onTextChanged (CharSequence s, int start, int before, int count)
    {}

    @Override
    public final void beforeTextChanged (CharSequence s, int start, int count, int after)
    {}

    @Override
    public final void afterTextChanged (Editable s)
    {
        // The model is written before the post, so the runnable reads the latest text when it
        // runs.
        phrase.text = s.toString ();
        inputView.post (new PhraseVisibilityRunnable (this));
    }
}

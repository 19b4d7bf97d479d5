/*
 * Text watcher for one reply's input field that keeps Reply.text equal to the typed text. After
 * each edit it posts a CommandVisibilityRunnable to the input view, which updates the row's
 * visibility view and the activity's add-reply button.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class CommandTextWatcher implements TextWatcher
{
    final Reply reply;
    final CustomCommandEditActivity activity;
    final View inputView;
    final View visibilityView;

    CommandTextWatcher (CustomCommandEditActivity activity, Reply reply, View inputView, View visibilityView)
    {
        this.activity = activity;
        this.reply = reply;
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
        reply.text = s.toString ();
        inputView.post (new CommandVisibilityRunnable (this));
    }
}

/*
 * Raises the soft keyboard for the add-phrase field when its dialog appears.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class InputShowListener implements DialogInterface.OnShowListener {

    final AddPhraseClickListener parent;

    final EditText input;

    InputShowListener(AddPhraseClickListener parent, EditText input) {
        this.parent = parent;
        this.input = input;
    }

    @Override
    public final void onShow(DialogInterface dialog) {
        InputMethodManager imm = (InputMethodManager)parent.phrasesFragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asking for input in onShow means the field is already in a shown window. SHOW_IMPLICIT
        // requests the keyboard without forcing it.
        imm.showSoftInput(this.input, InputMethodManager.SHOW_IMPLICIT);
    }

}

/*
 * Inserts the name of the token picked from the dialog, replacing the current selection or
 * inserting it at the caret.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

import android.content.DialogInterface;

final class TokenInsertListener implements DialogInterface.OnClickListener {
    final TokenMenuListener menuListener;

    TokenInsertListener(TokenMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // insert a token even if it's a duplicate
        int selStart = menuListener.editText.getSelectionStart();
        int selEnd = menuListener.editText.getSelectionEnd();
        // The min and max ordering handles a backwards selection. Max with 0 turns a -1 position,
        // meaning no selection, into 0.
        menuListener.editText.getText().replace(Math.max(0, Math.min(selStart, selEnd)), Math.max(0, Math.max(selStart, selEnd)), menuListener.editText.tokens[which].name);
    }
}

/*
 * Inserts the chosen parameter placeholder into the phrase field, replacing any selected text.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.DialogInterface;

final class ParamPickListener implements DialogInterface.OnClickListener {

    final ParamEditorActionListener parent;

    ParamPickListener(ParamEditorActionListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int start = this.parent.input.getSelectionStart();
        int end = this.parent.input.getSelectionEnd();
        // The selection ends can be reversed or -1, so they are ordered and clamped at 0 to give a
        // valid range. For example, start 5 and end 2 replace characters 2 to 5, and -1 for both
        // inserts at the beginning.
        this.parent.input.getText().replace(
                Math.max(0, Math.min(start, end)),
                Math.max(0, Math.max(start, end)),
                this.parent.owner.paramPlaceholders[which]);
    }

}

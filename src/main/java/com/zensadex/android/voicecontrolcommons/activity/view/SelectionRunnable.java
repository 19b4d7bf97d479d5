/*
 * A deferred setSelection for ActivationPhraseEditText. Start is clamped to 0..length and end to
 * at most length, so 4..12 on ten characters becomes 4..10.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

final class SelectionRunnable implements Runnable {
    final ActivationPhraseEditText editText;

    final int start;
    final int end;

    public SelectionRunnable(ActivationPhraseEditText editText, int start, int end) {
        this.editText = editText;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        int length = editText.getEditableText().length();
        editText.setSelection(Math.min(Math.max(start, 0), length), Math.min(end, length));
    }
}

package com.zensadex.android.voicecontrolcommons.activity.view.span;

/**
 * Marks a highlighted token in an activation phrase, with the token's label.
 */
public class HighlightSpan {
    public final CharSequence label;

    public HighlightSpan(CharSequence label) {
        this.label = label;
    }
}

package com.zensadex.android.voicecontrolcommons.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;

/**
 * TextView that shows its text cut to trimLength + 1 characters plus an ellipsis while trim is on,
 * and the full text otherwise.
 */
public class ExpandableTextView extends PatchedTextView {

    /* ellipsis character appended to the trimmed text. */
    private static final Character ellipsis = 0x2026;

    private CharSequence originalText;
    private CharSequence trimmedText;

    /* bufferType is saved so that the text can be set again when the trim settings change. */
    private TextView.BufferType bufferType;

    private boolean trim = true;
    private CharSequence customTrimmedText;
    private int trimLength;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // The trim length comes from the first styleable attribute and defaults to 200.
        trimLength = attributes.getInt(0, 200);
        attributes.recycle();

    }

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    /**
     * Calls super.setText so that the override does not store the displayed, possibly trimmed text
     * as a new original.
     */
    private void applyText() {
        super.setText(getDisplayableText(), bufferType);
    }

    private CharSequence getDisplayableText() {
        return trim ? trimmedText : originalText;
    }

    public void setTrim(boolean trim) {
        this.trim = trim;
        applyText();
    }

    public boolean getTrim() {
        return trim;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        originalText = text;
        bufferType = type;
        trimmedText = buildTrimmedText();
        applyText();
    }

    public void setTrimmedText(CharSequence text) {
        customTrimmedText = text;
    }

    public CharSequence getTrimmedText() {
        return trimmedText;
    }

    /**
     * Keeps trimLength + 1 characters. For example, with trimLength 200 a 250-character text shows
     * 201 characters plus the ellipsis. A null text stays null.
     */
    private CharSequence buildTrimmedText() {
        if(originalText != null && originalText.length() > trimLength) {
            /* build the trimmed text in a SpannableStringBuilder so any styles in the original text
             * won't be lost. */
            return new SpannableStringBuilder(originalText, 0, trimLength + 1).append(ellipsis);
        } else {
            /* this text is short enough to not require trimming, just use originalText. */
            return originalText;
        }
    }

    public CharSequence getOriginalText() {
        return originalText;
    }

    /**
     * The text is rebuilt and shown again right away.
     */
    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        trimmedText = buildTrimmedText();
        applyText();
    }

    public int getTrimLength() {
        return trimLength;
    }
}

/*
 * A TextView that retries when the platform throws IndexOutOfBoundsException while measuring,
 * setting gravity or setting text. On the retry it sets text in which every StyleSpan has a space
 * on each side.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that recovers from an IndexOutOfBoundsException by padding style spans with spaces.
 */
public class PatchedTextView extends TextView {

	public PatchedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PatchedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PatchedTextView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		catch ( IndexOutOfBoundsException e ) {
			setText(padStyleSpans(getText()));
			// Second attempt; an exception here is not caught.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setGravity(int gravity) {
		try {
			super.setGravity(gravity);
		}
		catch ( IndexOutOfBoundsException e ) {
			setText(padStyleSpans(getText()));
			super.setGravity(gravity);
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		try {
			super.setText(text, type);
		}
		catch ( IndexOutOfBoundsException e ) {
			// The padded text goes through the one-argument setText, so the caller's buffer type
			// is not passed on.
			setText(padStyleSpans(text));
		}
	}

	/**
	 * Example: "abc" with a style on "b" (1..2) gets a space at 1, which moves the end to 3, then
	 * a space at 3, giving "a b c".
	 */
	private static CharSequence padStyleSpans(CharSequence text) {
		SpannableStringBuilder buffer = new SpannableStringBuilder(text);
		StyleSpan[] spans = buffer.getSpans(0, buffer.length(), StyleSpan.class);
		for ( StyleSpan span : spans ) {
			int spanStart = buffer.getSpanStart(span);
			int spanEnd = buffer.getSpanEnd(span);

			if ( spanStart == 0 || buffer.charAt(spanStart - 1) != ' ' )
				buffer.insert(spanStart, " ");

			// The end is read again because the first insert may have shifted it.
			spanEnd = buffer.getSpanEnd(span);
			if ( spanEnd == buffer.length() || buffer.charAt(spanEnd) != ' ' )
				buffer.insert(spanEnd, " ");
		}
		return buffer;
	}
}

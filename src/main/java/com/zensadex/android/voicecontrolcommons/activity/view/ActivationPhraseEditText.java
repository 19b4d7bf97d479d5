/*
 * An EditText for editing an activation phrase that contains token names. After every text change
 * and every setTokens call, it removes highlights whose text no longer matches a token name. It
 * then marks each occurrence of a token name with a magenta background and a HighlightSpan that
 * carries the token's label. Selection changes that cut into a highlighted token are widened to
 * cover the whole token. The widened selection is applied later through a posted
 * SelectionRunnable. The package-level tokens and dialogTitle fields are read directly by
 * TokenMenuListener, TokenInsertListener and TokenWatcher.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.view.span.HighlightSpan;

public class ActivationPhraseEditText extends EditText {

    /**
     * Candidate tokens. When null, highlightTokens treats every existing highlight as stale and
     * adds none.
     */
    Token[] tokens = null;
    /**
     * Title that TokenMenuListener puts on the token picker dialog.
     */
    CharSequence dialogTitle = null;

    /**
     * Created at most once by setupListeners, so repeated setup calls add no second watcher.
     */
    private TokenWatcher textWatcher = null;
    private TextView.OnEditorActionListener editorActionListener = null;

    public ActivationPhraseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActivationPhraseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivationPhraseEditText(Context context) {
        super(context);
    }

    /**
     * Runs on every text change and every setTokens call, so the null checks below keep each
     * listener attached only once.
     */
    private void setupListeners() {
        // The action id IME_ACTION_NONE is the one TokenMenuListener matches, so pressing this
        // labelled key opens the token picker.
        setImeActionLabel(getResources().getText(R.string.config_customize_action_add_param_ime_action), EditorInfo.IME_ACTION_NONE);

        setSingleLine(true);

        if(editorActionListener == null) {
            editorActionListener = new TokenMenuListener(this);
            setOnEditorActionListener(editorActionListener);
        }

        if(textWatcher == null) {
            textWatcher = new TokenWatcher(this);
            addTextChangedListener(textWatcher);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Listeners are attached lazily here as well as in setTokens, whichever runs first.
        setupListeners();

        // Re-highlights after every edit, so spans follow the text as it changes.
        highlightTokens();
    }

    /**
     * Replacing the tokens re-highlights at once, and highlights for names missing from the new
     * array are removed.
     */
    public void setTokens(Token[] tokens) {
        this.tokens = tokens;

        setupListeners();

        highlightTokens();
    }

    public void setDialogTitle(CharSequence dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

    /**
     * Works in two passes: it first drops stale highlights, then adds highlights for token
     * occurrences that lack one.
     */
    private void highlightTokens() {
        Editable text = getText();

        // remove stale spans
        HighlightSpan[] highlightSpans = text.getSpans(0, text.length(), HighlightSpan.class);
        for(HighlightSpan span : highlightSpans) {
            int spanStart = text.getSpanStart(span);
            int spanEnd = text.getSpanEnd(span);


            boolean token_found = false;
            // An edit inside a highlighted token stretches the span over the new characters, so
            // its text no longer equals any name and the span is removed here.
            if(tokens != null) {
                String spanText = text.subSequence(spanStart, spanEnd).toString();

                for(Token token : tokens) {
                    if(token.name.equals(spanText)) {
                        token_found = true;
                        break;
                    }
                }
            }

            if(!token_found) {
                // eliminate the background color span as well
                BackgroundColorSpan[] bgSpans = text.getSpans(spanStart,
                        spanEnd, BackgroundColorSpan.class);
                for(BackgroundColorSpan bgSpan : bgSpans) {
                    int bgSpanStart = text.getSpanStart(bgSpan);
                    int bgSpanEnd = text.getSpanEnd(bgSpan);

                    // Only the background span with exactly the highlight's range is removed;
                    // other backgrounds that merely overlap it are kept.
                    if(spanStart == bgSpanStart && spanEnd == bgSpanEnd) {
                        text.removeSpan(bgSpan);
                    }
                }

                text.removeSpan(span);
            }
        }

        // highlight all tokens
        String textStr = text.toString();
        if(tokens != null) {
            for(Token token : tokens) {
                int searchIndex = 0;
                String searchName = token.name;
                // locate the token in the text
                while(true) {
                    // Searching from searchIndex, which later becomes tokenLoc + 1, also finds
                    // overlapping occurrences: the name "aa" in "aaa" matches at 0 and at 1.
                    int tokenLoc = textStr.indexOf(searchName, searchIndex);
                    if(tokenLoc == -1) {
                        break;
                    }

                    int tokenEnd = tokenLoc + searchName.length();
                    // skip tokens that are already highlighted
                    HighlightSpan[] existingSpans = text.getSpans(tokenLoc, tokenEnd,
                            HighlightSpan.class);
                    boolean intersects = false;
                    for(HighlightSpan span : existingSpans) {
                        int existingStart = text.getSpanStart(span);
                        int existingEnd = text.getSpanEnd(span);

                        // Only an existing highlight with exactly this range counts; a span of
                        // another token over partly the same characters does not stop a new one.
                        if(tokenLoc == existingStart && tokenEnd == existingEnd) {
                            intersects = true;
                            break;
                        }
                    }

                    if(!intersects) {
                        // token is not highlighted yet, add the spans
                        BackgroundColorSpan bgSpan = new BackgroundColorSpan(Color.MAGENTA);

                        // With exclusive-exclusive flags, text typed right at either edge stays
                        // outside the span, so typing next to a token keeps its highlight valid.
                        text.setSpan(bgSpan, tokenLoc, tokenEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        HighlightSpan span = new HighlightSpan(token.label);

                        text.setSpan(span, tokenLoc, tokenEnd,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    searchIndex = tokenLoc + 1;
                }
            }
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);

        Editable text = getText();

        int newSelStart = selStart;
        int newSelEnd = selEnd;

        HighlightSpan[] existingSpans = text.getSpans(selStart, selEnd, HighlightSpan.class);
        if(existingSpans.length != 0) {
            // one or more highlight spans intersect current selection.
            // expand current selection to contain whole span(s).
            for(HighlightSpan span : existingSpans) {
                int spanStart = text.getSpanStart(span);
                int spanEnd = text.getSpanEnd(span);

                if(spanStart == -1 || spanEnd == -1) {
                    // span is no longer attached to the text
                    continue;
                }

                // A span that only touches the selection at an edge is skipped, so the caret can
                // sit at 4 or 9 right beside the token.
                if(spanStart != selEnd && spanEnd != selStart) {
                    newSelStart = Math.min(newSelStart, spanStart);
                    newSelEnd = Math.max(newSelEnd, spanEnd);
                }
            }
        }

        // The widened selection's own callback produces no further change, so the posting stops
        // there.
        if(newSelStart != selStart || newSelEnd != selEnd) {
            // The posted runnable clamps the range to the text length at the time it runs.
            postDelayed(new SelectionRunnable(this, newSelStart, newSelEnd), 1L);
        }
    }
}

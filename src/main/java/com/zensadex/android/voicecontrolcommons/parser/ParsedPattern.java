/*
 * Trimmed pattern text and its ordered tokens, built by parsePattern.
 */
package com.zensadex.android.voicecontrolcommons.parser;

public final class ParsedPattern {
    public String pattern;
    public PatternToken[] tokens;
}

/*
 * Input span of one token, start inclusive, end exclusive, as absolute offsets.
 */
package com.zensadex.android.voicecontrolcommons.parser;

public final class TokenMatch {
    public PatternToken token;
    public int start;
    public int end;
}

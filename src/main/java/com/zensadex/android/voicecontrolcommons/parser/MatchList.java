/*
 * Ordered token matches for one parse branch. copy makes a shallow copy so a forked branch can
 * append without changing the original, while both share the same TokenMatch objects.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import java.util.LinkedList;

public final class MatchList implements Cloneable {
    public LinkedList<TokenMatch> matches = new LinkedList<TokenMatch>();

    @Override
    public final Object clone() {
        return copy();
    }

    public final MatchList copy() {
        MatchList copy = new MatchList();
        copy.matches.addAll(this.matches);
        return copy;
    }
}

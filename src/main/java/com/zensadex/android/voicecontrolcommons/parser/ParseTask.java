/*
 * Matches one branch of a spoken command against a pattern's tokens, left to right, on an executor
 * thread. Each literal token is located in the unparsed tail, and the tail then moves past it. A
 * variable token waits in pendingLiteral until the next literal fixes where it ends, while a final
 * variable takes the rest. At each literal after the first, the task submits a copy of itself that
 * searches just past the found start, so later occurrences of the same text are also tried; these
 * futures share parseCommand's queue. The branch returns its MatchList on success, or null when
 * any step fails or throws.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import android.util.Log;

import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

final class ParseTask implements Callable<MatchList> {
    final CommandParser parser;
    private final String input;
    private final MatchList result;
    private final PatternToken[] tokens;
    private final int tokenCount;
    private final int startToken;
    /**
     * Start index found by the parent branch; a literal start equal to it makes this alternative
     * return null.
     */
    private final int stopIndex;
    private final ExecutorService executor;
    private final BlockingQueue<Future<MatchList>> futures;
    /**
     * Variable token whose span runs from offset to the start of the next matched literal; null
     * when none is waiting.
     */
    private PatternToken pendingLiteral;
    /**
     * Absolute index in input where remaining begins; it is added to local indexes to form
     * TokenMatch offsets.
     */
    private int offset;
    private int position;
    private String remaining;
    /**
     * Always the reverse of remaining: after each literal both are cut by the same length, one at
     * the front and the other at the back.
     */
    private String remainingPattern;

    public ParseTask(CommandParser parser, String input, String remaining,
                     String remainingPattern, MatchList result, PatternToken[] tokens,
                     int tokenCount, PatternToken pendingLiteral, int offset,
                     int startToken, int position, int stopIndex, ExecutorService executor,
                     BlockingQueue<Future<MatchList>> futures) {
        this.parser = parser;
        this.input = input;
        this.remaining = remaining;
        this.remainingPattern = remainingPattern;
        this.result = result;
        this.tokens = tokens;
        this.tokenCount = tokenCount;
        this.pendingLiteral = pendingLiteral;
        this.offset = offset;
        this.startToken = startToken;
        this.position = position;
        this.stopIndex = stopIndex;
        this.executor = executor;
        this.futures = futures;
    }

    @Override
    public final MatchList call() {
        return parse();
    }

    private final MatchList parse() {
        try {
            Locale locale = AndroidUtils.getAppLocale(parser.context);

            // Starts at startToken, so a fork resumes at the literal it was made for, with the
            // parent's state at that point.
            for (int i = startToken; i < tokenCount; i++) {
                PatternToken token = tokens[i];
                boolean last = (i == tokenCount - 1);
                if (token.literal) {

                    String text = token.text;
                    int start = -1;
                    int r = -1;
                    if (text != null) {
                        start = VoiceTextUtils.matchIndex(remaining, text,
                                position, locale);
                    }

                    if (start != -1) {
                        int s = Math.min(start + text.length(),
                                remaining.length());
                        // The final literal is compared with all remaining text, so any trailing
                        // words are part of the compared text.
                        if (last)
                            s = remaining.length();

                        // compare the literal with the matched text; -1 means no match
                        r = VoiceTextUtils
                                .similarityPercent(
                                        text,
                                        remaining.substring(start, s),
                                        ActionUtils
                                                .getMatchingThreshold(parser.context),
                                        locale);
                        // No fork is made for the first token, so a leading literal is tried only
                        // at its first found start.
                        if (i != 0) {

                            int searchStart = Math.max(start, position);
                            // For example, remaining "a and b and c" with literal " and " found at
                            // 1 gives searchEnd 6. The fork may then find the second " and " at 7,
                            // so the variable before it takes "a and b".
                            int searchEnd = searchStart + text.length();
                            if (searchEnd < remaining.length()) {
                                // commit a side task with match one starting
                                // just after this one
                                MatchList altMatch = this.result.copy();
                                // The fork is queued before this branch's own similarity check, so
                                // it runs even if this match fails.
                                ParseTask otherTask = new ParseTask(parser, input,
                                        remaining, remainingPattern, altMatch,
                                        tokens, tokenCount, this.pendingLiteral,
                                        this.offset, i, searchEnd, start,
                                        executor, futures);
                                try {
                                    futures.put(executor.submit(otherTask));
                                } catch (InterruptedException e) {
                                    // the alternative match is skipped
                                }
                            }
                        }

                        if (start == stopIndex) {
                            return null;
                        }
                    }

                    if (start == -1 || r == -1) {
                        return null;
                    }

                    TokenMatch tm = new TokenMatch();
                    {
                        tm.token = token;
                        tm.start = this.offset + start;
                        // -1 is below any start, so the loop below runs at least once.
                        tm.end = -1;
                    }
                    if (!last) {
                        // search the end of the literal in the reversed input
                        int searchStartPosition = start + text.length();
                        // Moves the search position one step at a time until matchOffsetFromEnd,
                        // given the reversed text and reversed literal, gives an end at or after
                        // the start. Passing the end of remaining ends the branch.
                        while (tm.end < tm.start) {
                            tm.end = offset
                                    + VoiceTextUtils.matchOffsetFromEnd(
                                    remainingPattern, token.normalized,
                                    searchStartPosition++, locale);
                            if (searchStartPosition > remaining.length()) {
                                return null;
                            }
                        }
                    } else {
                        tm.end = this.offset + remaining.length();
                    }

                    // For example, remaining "bob now" at offset 5 with " now" found at 3 gives
                    // the variable 5..8, that is "bob". An empty or blank span ends the branch.
                    if (pendingLiteral != null) {
                        // the pending variable spans from the current offset
                        // up to the start of this literal
                        TokenMatch pendingTm = new TokenMatch();
                        pendingTm.token = this.pendingLiteral;
                        pendingTm.start = this.offset;
                        pendingTm.end = this.offset + start;

                        this.result.matches.add(pendingTm);
                        if ((pendingTm.start == pendingTm.end)
                                || VoiceTextUtils.isBlank(input.substring(
                                pendingTm.start, pendingTm.end))) {
                            return null;
                        }
                        this.pendingLiteral = null;
                    }
                    // Everything up to the literal's end is consumed, and the next literal is
                    // searched from position 0 of the new tail.
                    int l = tm.end - this.offset;
                    this.remaining = this.remaining
                            .substring(l);
                    {
                        this.remainingPattern = this.remainingPattern.substring(0,
                                this.remainingPattern.length() - l);
                    }
                    this.position = 0;
                    this.offset = tm.end;

                    this.result.matches.add(tm);
                } else if (last) {
                    TokenMatch tm = new TokenMatch();
                    {
                        tm.token = token;
                        tm.start = this.offset;
                        tm.end = this.offset + remaining.length();
                    }
                    this.result.matches.add(tm);

                    if ((tm.start == tm.end)
                            || VoiceTextUtils.isBlank(input.substring(tm.start,
                            tm.end))) {
                        return null;
                    }
                } else {
                    // Not last, so the next token is a literal that fixes this variable's end;
                    // parsePattern never places two variables next to each other.
                    pendingLiteral = token;
                }
            }

            return this.result;
        } catch (Exception e) {
            Log.w(CommandParser.class.getSimpleName(), "Error while parsing a command", e);
        }

        return null;
    }
}

/*
 * Validates user command patterns, splits them into literal and variable tokens, and matches
 * spoken text against those tokens. validateVariables and parsePattern use one regex per set of
 * variable ids, built by compilePattern and kept in a static cache shared by all instances.
 * parsePattern trims and validates the pattern first, so the tokens it returns never hold two
 * variables without a non-blank literal between them. parseCommand runs ParseTask branches on the
 * given executor and gathers every non-null MatchList. parseValue turns a matched variable's text
 * into a Result through the providers given to the constructor.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import android.content.Context;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.parser.provider.alias.AppEntry;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommandParser {
    /**
     * Keyed by the full regex string, so the same ids in another iteration order get a separate
     * entry.
     */
    private static Map<String, Pattern> patternCache = new HashMap<String, Pattern>();
    final Context context;
    private Map<String, ResultProvider> providers;

    /**
     * @param appEntries Custom parsers
     */
    public CommandParser(Context context, Collection<AppEntry> appEntries) {
        this.context = context;
        // Keyed by each entry's label; a later entry with the same label replaces an earlier one.
        providers = new HashMap<String, ResultProvider>(
                appEntries.size());
        for (AppEntry entry : appEntries) {
            providers.put(entry.label, entry.provider);
        }
    }

    /**
     * Builds one regex matching any bracketed variable. For example, ids "a" and "b" give
     * \[((?:\Qa\E)|(?:\Qb\E))\], and group 1 is the bracket content. Needs a non-empty collection,
     * otherwise buf is still null at the append below.
     */
    private static Pattern compilePattern(Collection<ActionParam> variables) {
        StringBuilder buf = null;
        for (ActionParam varDef : variables) {
            if (buf != null) {
                buf.append("|");
            } else {
                buf = new StringBuilder("\\[(");
            }
            buf.append("(?:").append(Pattern.quote(varDef.id)).append(")");
        }
        // With ids "a" and "ab", the closing \] makes the alternation backtrack, so "[ab]" yields
        // group "ab", not "a".
        String str = buf.append(")\\]").toString();
        Pattern pattern;
        if (patternCache.containsKey(str)) {
            pattern = patternCache.get(str);
        } else {
            pattern = Pattern.compile(str);
            patternCache.put(str, pattern);
        }
        return pattern;
    }

    /**
     * Returns null when the pattern is acceptable, otherwise a localized reason string. A null or
     * blank pattern is rejected, and with no variables any other text passes. Each variable may
     * appear once, and two variables need non-blank text between them: "call [a] then [b]" passes,
     * "[a] [b]" fails as not separated, and "[a] x [a]" fails as a conflict.
     */
    public static String validateVariables(Context context, String pattern,
                                           Collection<ActionParam> variables) {
        String reason = null;
        if (pattern == null || VoiceTextUtils.isBlank(pattern)) {
            reason = context.getString(R.string.config_customize_action_validation_empty);
        } else {
            if (variables != null && variables.size() > 0) {
                Set<String> varNames = new HashSet<String>();
                Matcher matcher = compilePattern(variables).matcher(
                        pattern);
                int nextMatchStart = 0;
                // Starts true so the first variable is accepted wherever it sits. It is set back
                // to true only when the gap since the previous variable holds non-blank text.
                boolean nextMustSeparate = true;
                while (matcher.find()) {
                    String varName = matcher.group(1);
                    int matchStart = matcher.start();
                    // The duplicate check runs first, so a repeated id is reported as a conflict
                    // even when it is also adjacent.
                    if (varNames.contains(varName)) {
                        reason = context.getString(R.string.config_customize_action_validation_variable_conflict,
                                varName);
                        break;
                    } else if (matchStart != nextMatchStart
                            && !VoiceTextUtils.isBlank(pattern.subSequence(nextMatchStart,
                            matchStart))) {
                        nextMustSeparate = true;
                    }
                    if (nextMustSeparate) {
                        varNames.add(varName);
                        nextMatchStart = matcher.end();
                        nextMustSeparate = false;
                    } else {
                        reason = context.getString(R.string.config_customize_action_validation_variable_not_separated);
                        break;
                    }
                }
            }
        }
        return reason;
    }

    /**
     * Returns null when validation fails or anything throws, and logs either case. For "Call
     * [name] now" with variable name, this yields the literal "call ", the variable name and the
     * literal " now". Literals are lowercased in the app locale, and their surrounding spaces are
     * kept.
     */
    public static ParsedPattern parsePattern(Context context, String pattern,
                                             Map<String, ActionParam> variables) {
        ParsedPattern parsedPattern = null;

        try {
            Locale locale = AndroidUtils.getAppLocale(context);

            // Trimmed before validation, so the stored pattern is the trimmed one and leading or
            // trailing spaces never form a literal.
            pattern = pattern.trim();

            String reason = validateVariables(context, pattern,
                    variables != null ? variables.values() : null);
            if (reason != null) {
                Log.w(CommandParser.class.getSimpleName(), String.format("Not valid pattern (%s): %s. Skipping.", pattern, reason));
            } else {
                int start = 0;
                LinkedList<PatternToken> tokens = new LinkedList<PatternToken>();
                if (variables != null && variables.size() > 0) {
                    Set<String> varNames = new HashSet<String>();
                    Matcher matcher = compilePattern(variables.values()).matcher(
                            pattern);
                    while (matcher.find()) {
                        String varName = matcher.group(1);
                        if (varNames.contains(varName)) {
                            Log.w(CommandParser.class.getSimpleName(), varName + " already parsed. Skipping the command.");
                            return null;
                        } else {
                            varNames.add(varName);
                        }

                        int m1 = matcher.start();
                        // Text before a variable becomes a literal only when non-blank. Validation
                        // already guarantees this between two variables, while leading text may be
                        // empty.
                        if ((m1 != start)
                                && !VoiceTextUtils.isBlank(pattern.subSequence(start, m1))) {
                            PatternToken token = new PatternToken();
                            token.literal = true;
                            token.text = pattern.substring(start, m1)
                                    .toLowerCase(locale);
                            // The reversed text lets ParseTask find where this literal ends by
                            // scanning the reversed input.
                            token.normalized = VoiceTextUtils.reverseString(token.text);
                            tokens.add(token);
                        }

                        PatternToken varToken = new PatternToken();
                        varToken.literal = false;
                        varToken.variable = varName;
                        // Looks up by the matched id, so the map must be keyed by each parameter's
                        // id. A missing key throws, and the catch below yields null.
                        varToken.variableTypes = variables.get(varName).types;
                        tokens.add(varToken);

                        start = matcher.end();
                    }
                }
                // Text after the last variable, or the whole pattern when there are none, becomes
                // the final literal. Its normalized stays null because ParseTask matches a last
                // literal up to the end of the input and never searches for its end.
                if (start != pattern.length()) {
                    PatternToken token = new PatternToken();
                    {
                        token.literal = true;
                        token.text = pattern.substring(start,
                                pattern.length()).toLowerCase(locale);
                    }
                    tokens.add(token);
                }
                parsedPattern = new ParsedPattern();
                {
                    parsedPattern.pattern = pattern;
                    parsedPattern.tokens = tokens.toArray(new PatternToken[tokens
                            .size()]);
                }
            }
        } catch (Exception e) {
            Log.e(CommandParser.class.getSimpleName(), "Error while parsing a pattern. Skipping.", e);
        }

        return parsedPattern;
    }

    public final Collection<MatchList> parseCommand(String command,
                                                    ParsedPattern pattern, ExecutorService executor) {
        // The root branch appends into this list; forked branches work on copies.
        MatchList empty = new MatchList();

        PatternToken[] tokens = pattern.tokens;
        int tokenCount = tokens.length;

        Collection<MatchList> result = new LinkedList<MatchList>();
        BlockingQueue<Future<MatchList>> futures = new LinkedBlockingQueue<Future<MatchList>>();

        // Root branch setup: the whole command is unparsed, a reversed copy is kept for end
        // searches, and no variable is pending. Offset, first token and search position are all 0,
        // and stopIndex is -1, which a found literal start never equals.
        ParseTask task = new ParseTask(this, command, command, VoiceTextUtils.reverseString(command),
                empty, tokens, tokenCount, null, 0, 0, 0, -1, executor, futures);
        try {
            // If interrupted here, nothing is queued and an empty collection is returned.
            futures.put(executor.submit(task));
        } catch (InterruptedException ignored) {
            // do nothing
        }

        // Running tasks add alternative futures to this same queue; polling until it is empty also
        // reaches futures queued after the loop started. Failed or cancelled branches are dropped.
        Future<MatchList> future;
        while ((future = futures.poll()) != null) {
            try {
                // A task queues its forks before it returns, so once get() returns, any
                // alternatives it made are already in the queue.
                MatchList matches = future.get();
                if (matches != null) {
                    result.add(matches);
                }
            } catch (InterruptedException | ExecutionException | CancellationException ignored) {
                // do nothing
            }
        }

        return result;
    }

    /**
     * Returns null for a blank value or a type without provider. The provider is looked up by variable name first, then, for
     * an ActionInfo, by argument + "|" + name.
     */
    public final Result<?> parseValue(Action action, String varName, String value) {
        Result<?> rs = null;
        if (!VoiceTextUtils.isBlank(value)) {
            ResultProvider parser = providers.get(varName);
            if (parser == null && action != null) {
                if(action instanceof ActionInfo) {
                    ActionInfo info = ((ActionInfo) action);
                    parser = providers.get(info.argument + "|" + varName);
                }
            }
            rs = parser != null ? parser.resolve(value) : null;
        }
        return rs;
    }
}

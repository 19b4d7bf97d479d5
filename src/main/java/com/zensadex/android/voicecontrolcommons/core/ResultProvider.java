/*
 * Adapts ActionManager's parse results to ParamAdapter. parseValue picks one best match for an
 * input, and the other methods report how that match is confirmed and shown. Candidates are sorted
 * with ParseResultComparator, and only the leading tie group is kept. Ties within that group are
 * broken by the number of variables.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

final class ResultProvider implements ParamAdapter {
    final SpeechHandler owner;

    ResultProvider(SpeechHandler owner) {
        this.owner = owner;
    }

    public final Object parseValue(String input) {
        ActionManager manager = this.owner.actionManager;
        List<ParseResult> matches = manager.findParseResults(input);
        ParseResult match = null;
        List<ParseResult> unconfirmed = new ArrayList(matches.size());
        List<ParseResult> confirmed = new ArrayList(matches.size());
        for (ParseResult entry : matches) {
            if (entry.parseResult.confirmed) {
                confirmed.add(entry);
            } else {
                unconfirmed.add(entry);
            }
        }
        // Results not marked confirmed take precedence. ResultBuilderTask marks a result confirmed
        // when a variable failed to parse, so confirmed results are used only when no other result
        // exists.
        if (!unconfirmed.isEmpty()) {
            confirmed = unconfirmed;
        }
        if (!confirmed.isEmpty()) {
            Map<String, Integer> distances = new HashMap();
            ParseResultComparator resultCompatator = new ParseResultComparator(manager, input, distances);
            Collections.sort(confirmed, resultCompatator);
            List<ParseResult> ambiguities = new LinkedList();
            ParseResult lastInserted = null;
            // The list is sorted best first. This loop collects the first result and every
            // following one that compares equal to it, and stops at the first that does not.
            for (ParseResult result : confirmed) {
                if (lastInserted == null) {
                    lastInserted = result;
                    ambiguities.add(result);
                } else if (resultCompatator.compareResults(lastInserted, result) == 0) {
                    ambiguities.add(result);
                } else {
                    break;
                }
            }
            if (ambiguities.size() > 1) {
                // One result is kept per variable count: the later one, unless the earlier one has
                // a larger literalLengthBefore. The entry with the most variables is then chosen,
                // e.g. ties with 1, 2 and 2 variables resolve between the two 2-variable results.
                Map<Integer, ParseResult> map = new HashMap();
                for (ParseResult result2 : ambiguities) {
                    Integer numVars = Integer.valueOf(result2.parseResult.variables.size());
                    ParseResult old = (ParseResult) map.put(numVars, result2);
                    if (old != null && ActionManager.literalLengthBefore(numVars, old) > ActionManager.literalLengthBefore(numVars, result2)) {
                        map.put(numVars, old);
                    }
                }
                match = (ParseResult) map.get((Integer) Collections.max(map.keySet()));
            } else if (ambiguities.size() == 1) {
                match = (ParseResult) ambiguities.get(0);
            }
        }
        // A required variable on the chosen match flags it for confirmation.
        if (match != null) {
            for (VariableSpec entry2 : match.parseResult.variables.values()) {
                if (entry2.required) {
                    match.confirmRequired = true;
                }
            }
        }
        return match;
    }

    @Override
    public boolean needsConfirmation(Object param) {
        ParseResult result = (ParseResult) param;
        if (!result.parseResult.confirmed) {
            for (VariableSpec entry : result.parseResult.variables.values()) {
                if ("TEXT".equals(entry.format) || "TEXT_NO_CONFIRM".equals(entry.format)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Returns -1 for a confirmed result, 0 when any variable has format TEXT or TEXT_NO_CONFIRM,
     * and 1 otherwise. needsConfirmation is true exactly in the case that returns 1.
     */
    public final int getConfirmMode(Object param) {
        ParseResult result = (ParseResult) param;
        if (result.parseResult.confirmed) {
            return -1;
        }
        for (VariableSpec entry : result.parseResult.variables.values()) {
            if ("TEXT".equals(entry.format) || "TEXT_NO_CONFIRM".equals(entry.format)) {
                return 0;
            }
        }
        return 1;
    }

    public final CharSequence getLabel(Object value) {
        return ((ParseResult) value).spokenText;
    }

    public final String getSpokenText(Object value) {
        return VoiceTextUtils.trimOrNull(((ParseResult) value).ttsText);
    }

    public final String getDisplayText(Object value) {
        return VoiceTextUtils.trimOrNull(((ParseResult) value).commandText);
    }
}

/*
 * Turns one match list into a ParseResult by walking its token matches in order. It builds three
 * parallel texts: a name from literals and variable keys, and a description and a bold-marked
 * display text from literals and variable names. Each variable's matched substring is tried
 * against its types in order, and the first type that parses is stored as a VariableSpec. The
 * finished result is added to the parent ParseTask's shared results list.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParameter;
import com.zensadex.android.voicecontrolcommons.parser.CommandInfo;
import com.zensadex.android.voicecontrolcommons.parser.CommandParser;
import com.zensadex.android.voicecontrolcommons.parser.MatchList;
import com.zensadex.android.voicecontrolcommons.parser.PatternToken;
import com.zensadex.android.voicecontrolcommons.parser.TokenMatch;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.CollectionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;

import java.util.Collection;
import java.util.Iterator;

final class ResultBuilderTask implements Runnable {
    final MatchList entry;
    final ParseTask owner;

    ResultBuilderTask(ParseTask owner, MatchList entry) {
        this.owner = owner;
        this.entry = entry;
    }

    public final void run() {
        CommandParser parser = this.owner.owner.parser;
        Action action = this.owner.action;
        String text = this.owner.text;
        MatchList entry = this.entry;
        CommandInfo result = new CommandInfo();
        result.matches = entry;
        // The input length is only a starting capacity, and the builders grow as needed.
        StringBuilder nameBuilder = new StringBuilder(text.length());
        StringBuilder descriptionBuilder = new StringBuilder(text.length());
        SpannableStringBuilder displayText = new SpannableStringBuilder();
        Iterator it = entry.matches.iterator();
        while (it.hasNext()) {
            TokenMatch match = (TokenMatch) it.next();
            // Literal tokens are copied as written into all three texts. Example: for the text
            // "open maps" with a literal "open " and a variable covering "maps", the literal adds
            // "open " to each text.
            if (match.token.literal) {
                nameBuilder.append(match.token.text);
                descriptionBuilder.append(match.token.text);
                displayText.append(match.token.text);
            } else {
                PatternToken token = match.token;
                String value = text.substring(match.start, match.end);
                Result parsed = null;
                ActionParameter matchedType = null;
                // The first type whose parseValue returns non-null wins, so the order of
                // variableTypes sets precedence.
                for (ActionParameter var : token.variableTypes) {
                    parsed = parser.parseValue(action, var.typeId, value);
                    if (parsed != null) {
                        matchedType = var;
                        break;
                    }
                }
                // No type accepted the value. The raw text is appended and shown bold, the three
                // texts are fixed as they stand, and the result is marked confirmed. If the action
                // has a parameter with this variable's id and a format, the value is formatted
                // into category. No later token is processed.
                if (parsed == null) {
                    nameBuilder.append(value);
                    descriptionBuilder.append(value);
                    displayText.append(value);
                    displayText.setSpan(new StyleSpan(1), displayText.length() - value.length(), displayText.length(), 17);
                    result.name = nameBuilder.toString().trim();
                    result.description = descriptionBuilder.toString().trim();
                    result.displayText = displayText;
                    result.confirmed = true;
                    if (action != null) {
                        for (ActionParam param : action.parameters) {
                            if (param.id.equals(token.variable) && param.format != null) {
                                result.category = String.format(param.format, new Object[]{value});
                                break;
                            }
                        }
                    }
                    // An unresolved variable ends the matching
                    break;
                } else {
                    ActionParameter param2 = matchedType;
                    String key = parsed.key;
                    String description = parsed.name;
                    String label = null;
                    Collection<String> tags = null;
                    if (parsed instanceof CollectionResult) {
                        CollectionResult colRes = (CollectionResult) parsed;
                        tags = colRes.tags;
                        label = colRes.label;
                    }
                    // Continuing the example, a parse with key "k1" and name "Maps" makes the name
                    // "open k1" and the description and display text "open Maps".
                    result.variables.put(token.variable, new VariableSpec(text, key, description, parsed.value, label, tags, param2.typeId, param2.priority, "TEXT".equals(param2.typeId)));
                    nameBuilder.append(key);
                    descriptionBuilder.append(description);
                    displayText.append(description);
                    displayText.setSpan(new StyleSpan(1), displayText.length() - description.length(), displayText.length(), 17);
                    // The result's priority ends up as the highest priority of any variable type
                    // that matched.
                    result.priority = Math.max(result.priority, param2.priority);
                }
            }
        }
        result.name = nameBuilder.toString().trim();
        result.description = descriptionBuilder.toString().trim();
        result.displayText = displayText;
        // These tasks run on the owner's executor, so adds to this list can come from more than
        // one thread.
        this.owner.results.add(new ParseResult(result, this.owner.action));
    }
}

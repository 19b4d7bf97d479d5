/*
 * Adapts a SpeechHandler's command matching to ParamAdapter for values that are either
 * VariableSpec parameters of the current action or ParseResult commands. Each query method checks
 * the value's type. VariableSpec answers come from the spec's own fields, and anything else is
 * cast to ParseResult and handed to the handler's commandMatcher. parseValue produces those
 * values: it first tries the current action's parameter types, then falls back to a full command
 * match.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParameter;
import com.zensadex.android.voicecontrolcommons.parser.CommandParser;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.CollectionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Collection;

final class CommandParamProvider implements ParamAdapter<Object> {
    final SpeechHandler handler;

    CommandParamProvider(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final String getDisplayText(Object param) {
        // A non-null value that is neither a VariableSpec nor a ParseResult throws
        // ClassCastException here and in the other delegating methods.
        return param instanceof VariableSpec ? VoiceTextUtils.trimOrNull(((VariableSpec) param).label) : handler.commandMatcher.getDisplayText((ParseResult) param);
    }

    @Override
    public final String getSpokenText(Object param) {
        return param instanceof VariableSpec ? VoiceTextUtils.trimOrNull(((VariableSpec) param).type) : handler.commandMatcher.getSpokenText((ParseResult) param);
    }

    @Override
    public final CharSequence getLabel(Object param) {
        return getSpokenText(param);
    }

    @Override
    public final boolean needsConfirmation(Object param) {
        // The free-text formats TEXT and TEXT_NO_CONFIRM need no confirmation; every other format,
        // including a null one, does.
        return param instanceof VariableSpec ? !("TEXT".equals(((VariableSpec)param).format) || "TEXT_NO_CONFIRM".equals(((VariableSpec)param).format)) : handler.commandMatcher.needsConfirmation((ParseResult) param);
    }

    @Override
    public final int getConfirmMode(Object param) {
        // Mirrors needsConfirmation as 1 when confirmation is needed and 0 when it is not, so the
        // two methods must stay in step.
        return param instanceof VariableSpec ? (!("TEXT".equals(((VariableSpec)param).format) || "TEXT_NO_CONFIRM".equals(((VariableSpec)param).format)) ? 1 : 0) : handler.commandMatcher.getConfirmMode((ParseResult) param);
    }

    @SuppressWarnings("unchecked")
	@Override
    public final Object parseValue(String text) {
        ActionManager actionManager = handler.actionManager;
        Action action = actionManager.currentAction();
        VariableSpec result = null;

        DebugLog.verbose("action_manager", "Parsing extra '%s' for command '%s'", text, action);
        CommandParser parser = actionManager.parser;
        // Check if the text can be or contains a parameter for the current action.
        String id = actionManager.resultStack.peek().actionId;
        for (ActionParam param : action.parameters) {
            // The parameter id must be the same as the action id that redeems the param.
            if (param.id.equals(id)) {
                // Types are tried in array order and the first one that parses wins, so earlier
                // entries take precedence.
                for (int t = 0; t < param.types.length; t++) {
                    ActionParameter arg = param.types[t];
                    Result parsed = parser.parseValue(action, arg.typeId, text);

                    if (parsed != null) {
                        Collection<String> tags = null;
                        String label = null;
                        // Only collection results carry a label and tags; for other results both
                        // stay null.
                        if (parsed instanceof CollectionResult) {
                            tags = ((CollectionResult) parsed).tags;
                            label = ((CollectionResult) parsed).label;
                        }
                        result = new VariableSpec(text, parsed.key, parsed.name, parsed.value, label, tags, arg.typeId, arg.priority,
                                "TEXT".equals(arg.typeId));
                        break;
                    }
                }
                // Only the first parameter with a matching id is examined, even when none of its
                // types parsed.
                break;
            }
        }

        // Example: a spec with confirm mode 0 (format TEXT or TEXT_NO_CONFIRM) yields to a command
        // match if the matcher finds one. A spec that needs confirmation is returned without
        // asking the matcher at all.
        if(result == null || (result != null && getConfirmMode(result) == 0)) {
            // Unless a parameter that needs confirmation was found, a match as a regular command takes priority.
            ParseResult other = (ParseResult) handler.commandMatcher.parseValue(text);
            if(other != null) {
                return other;
            }
        }

        // Null when neither a parameter nor a command matched.
        return result;
    }
}

/*
 * Pairs a parsed command with the action it belongs to. It copies the command's name, description
 * and display text into the fields used for display and speech.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.text.Spanned;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.CommandInfo;

public final class ParseResult {
    final Action action;
    final String commandText;
    final String ttsText;
    /**
     * Starts false. ResultProvider sets it when the chosen match has a required variable.
     */
    boolean confirmRequired = false;
    final Spanned spokenText;
    final CommandInfo parseResult;

    public ParseResult(CommandInfo parseResult, Action action) {
        this.commandText = parseResult.name;
        this.ttsText = parseResult.description;
        this.spokenText = parseResult.displayText;
        this.parseResult = parseResult;
        this.action = action;
        this.confirmRequired = false;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Reads action.id, so toString needs a non-null action.
        sb.append("ParseResult [action=").append(this.action.id);
        sb.append(", resultCommandText=").append(this.commandText);
        sb.append(", resultCommandTtsText=").append(this.ttsText);
        sb.append("]");
        return sb.toString();
    }
}

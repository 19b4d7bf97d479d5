/*
 * Mutable holder for one command: name, description, variables by key, priority, enabled and
 * confirmed flags (both start false), category, a MatchList and styled display text.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import android.text.Spanned;

import java.util.HashMap;
import java.util.Map;

public final class CommandInfo {
    public String name;
    public String description;
    public Map<String, VariableSpec> variables = new HashMap<String, VariableSpec>();
    public int priority = 0;
    public boolean enabled = false;
    public boolean confirmed = false;
    public String category = null;
    public MatchList matches;
    public Spanned displayText;

    @SuppressWarnings("UnusedDeclaration")
    public CommandInfo() {
    }
}

/*
 * One pattern piece: lowercased literal text with its reversed copy, or a variable name with its
 * parameter types.
 */
package com.zensadex.android.voicecontrolcommons.parser;

import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParameter;

public final class PatternToken {
    public boolean literal;
    public String text;
    public String normalized;
    public String variable;
    public ActionParameter[] variableTypes;
}

package com.zensadex.android.voicecontrolcommons.core.action.model;

import java.io.Serializable;

/**
 * A parameter of an action, written as [id] in its phrase patterns.
 */
public final class ActionParam implements Serializable {

    /**
     * The parameter ID, the variable name inside the brackets.
     */
    public String id = null;

    /**
     * A sample value.
     */
    public String sample = null;

    /**
     * Help text for the user.
     */
    public String displayText = null;

    /**
     * The question asking the user for the value.
     */
    public String request = null;

    /**
     * Message for a value that is not valid; %s is the heard text.
     */
    public String format = null;

    /**
     * The value types, tried in order.
     */
    public ActionParameter[] types = null;
}

package com.zensadex.android.voicecontrolcommons.core.action.model;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler;
import com.zensadex.android.voicecontrolcommons.parser.ParsedPattern;

import java.io.Serializable;

/**
 * Definition of an action.
 */
public class Action implements Serializable {

    /**
     * The action ID.
     */
    public String id = null;

    /**
     * The languages of this action, or "*".
     */
    public String[] languages = null;

    /**
     * The action title.
     */
    public String title = null;

    /**
     * Text displayed for the user for this action.
     */
    public transient CharSequence displayText = null;

    /**
     * Hint displayed for the user for this action.
     */
    public transient CharSequence displayHint = null;

    /**
     * A list of aliases that refer to this action.
     */
    public String[] aliases = null;

    /**
     * Possible actions from this action.
     */
    public Action[] subActions = null;

    /**
     * The group ID.
     */
    public String groupId = null;

    /**
     * A short text describing what this action does.
     */
    public transient CharSequence shortText = null;

    /**
     * Description of the action.
     */
    public transient CharSequence description = null;

    /**
     * List of parameters for this action.
     */
    public ActionParam[] parameters = null;

    /**
     * A priority value.
     */
    public int priority = 0;

    /**
     * Parsed patterns for this action.
     */
    public transient ParsedPattern[] patterns = null;

    /**
     * Handler for this action.
     */
    public transient ActionHandler handler = null;

    /**
     * Prints only id and groupId under the label ActionDefinition, e.g. "ActionDefinition
     * [id=confirm, groupId=null]". Transient fields such as handler and patterns are not
     * serialized, so a deserialized Action has them null.
     */
    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("ActionDefinition [id=").append(id);
        str.append(", groupId=").append(groupId);
        str.append("]");
        return str.toString();
    }
}

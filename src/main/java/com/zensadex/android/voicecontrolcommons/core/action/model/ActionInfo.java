package com.zensadex.android.voicecontrolcommons.core.action.model;

/**
 * An action with info settings.
 */
public final class ActionInfo extends Action {

    /**
     * The info keyword.
     */
    public String keyword = null;

    /**
     * The info argument.
     */
    public String argument = null;

    /**
     * A fallback text.
     */
    public String fallback = null;
}

package com.zensadex.android.voicecontrolcommons.core.action.handler;

/**
 * Options to indicate where focus moves next.
 */
public enum ResultFollowUp {
    /**
     * Move to the parent action.
     */
    PARENT,

    /**
     * Remain at the current action.
     */
    THIS,

    /**
     * Go back.
     */
    BACK,

    /**
     * Do not change.
     */
    NONE
}

package com.zensadex.android.voicecontrolcommons.core.action.handler;

/**
 * Types of results for an action.
 */
public enum ResultStatus {
    /**
     * The action was successfully executed.
     */
    OK,

    /**
     * The action reported an error.
     */
    ERROR,

    /**
     * The dialog continues.
     */
    CONTINUE,

    /**
     * The action is performed asynchronously.
     */
    ASYNC,

    /**
     * The action has multiple results.
     */
    MULTIPLE,

    /**
     * The action requires confirmation from the user.
     */
    CONFIRM;
}

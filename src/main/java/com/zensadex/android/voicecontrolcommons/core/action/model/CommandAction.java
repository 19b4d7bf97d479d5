package com.zensadex.android.voicecontrolcommons.core.action.model;

/**
 * An action with a command timeout.
 */
public final class CommandAction extends Action {

    /**
     * Command timeout, in milliseconds.
     */
    public long timeoutMillis = 0;
}

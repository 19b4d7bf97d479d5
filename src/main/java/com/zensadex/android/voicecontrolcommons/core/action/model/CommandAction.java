package com.zensadex.android.voicecontrolcommons.core.action.model;

/**
 * A custom command's action, with the row id of the command.
 */
public final class CommandAction extends Action {

    /**
     * The command's row id in the custom commands store.
     */
    public long commandId = 0;
}

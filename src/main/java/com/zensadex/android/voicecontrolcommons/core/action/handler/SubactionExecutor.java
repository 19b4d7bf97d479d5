package com.zensadex.android.voicecontrolcommons.core.action.handler;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

/**
 * Interface that is able to execute specific actions.
 */
public interface SubactionExecutor {
    /**
     * Executes commands.
     *
     * @param action The action to be executed.
     * @param parameters Variables that should be used to execute the action.
     * @param callback Callback to notify about async results.
     * @return Action result or null.
     */
    public ActionResult execute(final Action action,
                                final Map<String, VariableSpec> parameters,
                                final ActionCallback callback);

    /**
     * Checks whether an action can be executed.
     * @param action Action being verified.
     * @return If the action can be executed.
     */
    public boolean isAvailable(final Action action);
}

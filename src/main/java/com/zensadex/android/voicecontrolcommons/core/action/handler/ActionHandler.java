package com.zensadex.android.voicecontrolcommons.core.action.handler;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

/**
 * Action handlers should implement this.
 */
public interface ActionHandler {

    /**
     * Returns the handler id.
     */
    public String getId();

    /**
     * Checks whether this handler can continue with the given actions.
     *
     * @param actionBeingDone Action that will be executed
     * @param action Action being discussed for execution.
     * @return If it can continue.
     */
    public boolean canContinue(final Action actionBeingDone, final Action action);

    /**
     * Checks whether the given actions are blocking.
     *
     * @param actionBeingDone Action that will be executed
     * @param action Action being discussed for execution.
     * @return If it is blocking.
     */
    public boolean isBlocking(final Action actionBeingDone, final Action action);

    /**
     * Executes commands.
     *
     * @param action The action to be executed.
     * @param parameters Variables that should be used to execute the action.
     * @param callback Callback to notify about async results.
     * @param context The context action.
     * @return Action result or null.
     */
    public ActionResult handle(final Action action,
                               final Map<String, VariableSpec> parameters,
                               final ActionCallback callback,
                               final Action context);
}

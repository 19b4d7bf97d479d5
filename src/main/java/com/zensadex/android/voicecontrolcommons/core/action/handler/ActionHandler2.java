package com.zensadex.android.voicecontrolcommons.core.action.handler;

/**
 * A task that creates a follow-up action result.
 */
public interface ActionHandler2 {

    /**
     *  Creates an action result.
     *  @return An action result.
     */
    public ActionResult createResult();
}

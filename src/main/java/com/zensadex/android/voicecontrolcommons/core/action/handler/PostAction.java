package com.zensadex.android.voicecontrolcommons.core.action.handler;

/**
 * A task that creates a follow-up action result.
 */
public interface PostAction {

    /**
     *  Creates an action result.
     *  @return An action result.
     */
    public ActionResult createResult();
}

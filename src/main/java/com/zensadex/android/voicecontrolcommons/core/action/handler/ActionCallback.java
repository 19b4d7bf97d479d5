package com.zensadex.android.voicecontrolcommons.core.action.handler;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

/**
 * A callback that can be notified asynchronously of results.
 */
public interface ActionCallback {

    /**
     * Receives async results.
     *
     * @param action The action that originated this result.
     * @param result The action result to report.
     */
    public void onResult(final Action action, final ActionResult result);

    /**
     * Receives exceptions.
     *
     * @param e The exception to report.
     */
    public void onError(final Exception e);
}

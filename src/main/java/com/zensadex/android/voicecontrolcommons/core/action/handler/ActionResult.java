package com.zensadex.android.voicecontrolcommons.core.action.handler;

import android.app.PendingIntent;

import java.util.Collection;

/**
 * Result for an action.
 */
public final class ActionResult {

    /**
     * If it was successful or not.
     */
    public final ResultStatus result;

    /**
     * How focus should move next.
     */
    public final ResultFollowUp focus;

    /**
     * An associated action ID.
     */
    public String actionId = null;

    /**
     * The message to display for the user.
     */
    public String message = null;

    /**
     * A post action for this result.
     */
    public ActionHandler2 postAction = null;

    /**
     * A list of follow up texts related to this action.
     */
    public Collection<String> followUps = null;

    /**
     * A pending intent to be run to execute an action for the user.
     */
    public PendingIntent pendingIntent = null;

    /**
     * A hint related to this result.
     */
    public String hint = null;

    /**
     * Further results related to this result.
     */
    public Collection<ActionResult> nextResults = null;

    /**
     * A post action for success.
     */
    public ActionHandler2 successAction;

    /**
     * A post action for failure.
     */
    public ActionHandler2 failureAction;

    /**
     * Whether this result was dismissed.
     */
    public boolean dismissed = false;

    /**
     * result and focus are final and set by every constructor; all other fields stay public and
     * mutable.
     */
    public ActionResult(final ResultStatus result, final ResultFollowUp focus) {
        super();
        this.result = result;
        this.focus = focus;
    }

    /**
     * No constructor checks its arguments, so message may be null here.
     */
    public ActionResult(final ResultStatus result, final ResultFollowUp focus, final String message) {
        super();
        this.result = result;
        this.focus = focus;
        this.message = message;
    }

    /**
     * Sets pendingIntent; message stays null.
     */
    public ActionResult(final ResultStatus result, final ResultFollowUp focus,
                        final PendingIntent pendingIntent) {
        super();
        this.result = result;
        this.focus = focus;
        this.pendingIntent = pendingIntent;
    }

    /**
     * Creates a text representation of this object.
     *
     * @return A representation of this object.
     */
    @Override
    public final String toString() {
        // Shows status, focus and whether postAction is set, e.g. "ActionResult [result: OK;
        // focus: NONE; hasPostAction: false]"; message, successAction and failureAction are left
        // out.
        final StringBuilder result = new StringBuilder();
        // The class is final, so the simple name is always ActionResult.
        result.append(this.getClass().getSimpleName()).append(" [");
        result.append("result: ").append(this.result).append("; ");
        result.append("focus: ").append(this.focus).append("; ");
        result.append("hasPostAction: ").append((this.postAction != null)).append("]");
        return result.toString();
    }
}

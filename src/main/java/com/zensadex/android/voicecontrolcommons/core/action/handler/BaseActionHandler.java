package com.zensadex.android.voicecontrolcommons.core.action.handler;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrol.R;

/**
 * Base action handler with default behaviour.
 */
public abstract class BaseActionHandler implements ActionHandler {

    /**
     * Creates an action result with the prompt to ask the user for a parameter, and
     * {@link ResultStatus#CONTINUE} status.
     *
     * @param action The action to be executed.
     * @param key The key of the parameter.
     * @return Action result.
     */
    public static ActionResult findParameter(final Action action, final String key) {
        // The first parameter whose name equals key wins; the comparison uses equals, so case
        // matters.
        final ActionParam[] params = action.parameters;
        ActionParam param = null;
        for(int i = 0, length = params.length; i < length; i++) {
            final ActionParam p = params[i];
            if(p.id.equals(key)) {
                param = p;
                break;
            }
        }
        // actionId is set to the parameter key, not the action id, and the message is that
        // parameter's prompt; e.g. key "date" gives actionId "date".
        ActionResult result = new ActionResult(ResultStatus.CONTINUE, ResultFollowUp.NONE);
        result.actionId = key;
        // The engine stores the answer under the hint, the parameter asked for.
        result.hint = key;
        result.message = param.request;
        return result;
    }

    /**
     * Creates an action result with the message {@link R.string#message_internet_access_required}
     * and {@link ResultStatus#ERROR} status.
     *
     * @param context The context.
     * @return Action result.
     */
    public static ActionResult internetRequiredResult(final Context context) {
        final ActionResult result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE);
        result.message = context.getString(R.string.message_internet_access_required);
        return result;
    }

    @Override
    public String getId() {
        // The default id is null.
        return null;
    }

    @Override
    public boolean canContinue(final Action action, final Action queue) {
        // Defaults: every pair of actions may continue and none blocks.
        return true;
    }

    @Override
    public boolean isBlocking(final Action action, final Action queue) {
        return false;
    }
}

/*
 * Answers a turbo boost request with a message and a follow-up step: handle returns an OK result
 * whose message is passed through VoiceTextUtils.randomLine from one string resource and whose
 * post action is a TurboBoostCallback built around this handler. The variables, callback and
 * previous action are not read.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Map;

public class TurboBoostAction extends BaseActionHandler
{
    Context context;

    public TurboBoostAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variableSpecs, ActionCallback callback, Action lastAction)
    {
        // initialize result and return it with parameters
        ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
        result.message = VoiceTextUtils.randomLine(context.getString(R.string.action_turbo_boost_message));
        // handle does nothing else itself; any further work lies with TurboBoostCallback, which
        // receives this handler and so its context.
        result.postAction = new TurboBoostCallback(this);

        return result;
    }

}

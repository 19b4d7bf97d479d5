package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

/**
 * Reports the GSM signal level asynchronously. handle registers a listener and returns ASYNC, and
 * the first signal strength update reports the result through the stored callback.
 */
public class SignalAction extends BaseActionHandler
{
    final Context context;

    SignalStrengthListener signalListener;
    ActionCallback callback;

    public SignalAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action lastAction)
    {
        // set callback
        this.callback = callback;

        // get telephony manager
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // create new signal strength listener
        signalListener = new SignalStrengthListener();

        // register signal strength listener
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // return a result
        return new ActionResult(ResultStatus.ASYNC, ResultFollowUp.NONE);
    }

    private void reportSignalLevel()
    {
        // unregister from listening
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The listener is unregistered before reporting, so later strength updates do not send
        // further responses for this request.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);

        // build the result from the read signal level
        ActionResult result;

        // The level is the GSM ASU value when it is 0 or above. -1 means no signal. The initial -2
        // is left when no GSM reading was taken, and it gives the error result.
        if (signalListener.level >= 0)
        {
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_signal_level_message, signalListener.level));
        }
        else if (signalListener.level == -1)
        {
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_signal_level_no_signal));
        }
        else
        {
            result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_signal_level_cannot_read));
        }

        callback.tellResponse(null, result);
    }

    private class SignalStrengthListener extends PhoneStateListener
    {
        // signal level; -1 means no signal, lower values mean it could not be read
        int level = -2;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            // Non-GSM readings leave level at -2, but they still trigger the report, which then
            // becomes the cannot-read error.
            if (signalStrength.isGsm())
            {
                int asu = signalStrength.getGsmSignalStrength();
                // An ASU of 99 means unknown or not detectable, so it maps to -1 (no signal)
                // instead of being read as a strength.
                level = asu == 99 ? -1 : asu;
            }

            reportSignalLevel();
        }
    }
}

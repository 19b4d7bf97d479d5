/*
 * Reads the phone's signal strength asynchronously and reports it as a spoken result. handle
 * stores the callback and action, registers a fresh SignalStrengthListener with the
 * TelephonyManager, schedules a 5-second timeout on the main looper and returns ASYNC at once.
 * onSignalLevelKnown, which the timeout calls if no level was recorded, unregisters the listener,
 * turns its signalLevel into an OK or ERROR result and hands it to the stored callback, so handle
 * must run first.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.os.Handler;
import android.os.Looper;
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

public class SignalAction extends BaseActionHandler
{
    final Context context;

    /**
     * Set by handle and read later by onSignalLevelKnown, which takes no parameters; a second
     * handle call replaces all three.
     */
    SignalStrengthListener signalListener;
    ActionCallback callback;
    Action action;

    public SignalAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action lastAction)
    {
        // set callback
        this.callback = callback;
        this.action = action;

        // get telephony manager
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // create new signal strength listener
        final SignalStrengthListener listener = signalListener = new SignalStrengthListener(this);

        // register signal strength listener
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // no update in time means no reading
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The check and the write of signalLevel run under this handler's monitor, so code
                // that locks the same object cannot slip in between them. The captured local
                // listener, not the field, is read, so the timeout tests the listener created by
                // this call.
                synchronized (SignalAction.this)
                {
                    if (listener.signalLevel == -100)
                    {
                        // -2 marks the timeout case, which onSignalLevelKnown turns into the
                        // cannot-read error; nothing happens if the level is no longer -100.
                        listener.signalLevel = -2;
                        onSignalLevelKnown();
                    }
                }
            }
        }, 5000);

        // return a result
        return new ActionResult(ResultStatus.ASYNC, ResultFollowUp.NONE);
    }

    void onSignalLevelKnown()
    {
        // unregister from listening
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // Unregistering first means no further signal updates reach the listener while the result
        // is built.
        telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);

        // build the result from the read signal level
        ActionResult result;

        // The level runs from 0 to 100. -1 means no signal, and -2 that no reading came in time,
        // which gives the error result.
        if (signalListener.signalLevel >= 0)
        {
            // For example a level of 73 gives an OK result whose message is the formatted string
            // with 73 filled in.
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_signal_level_message, signalListener.signalLevel));
        }
        else if (signalListener.signalLevel == -1)
        {
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_signal_level_no_signal));
        }
        else
        {
            result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_signal_level_cannot_read));
        }

        callback.onResult(action, result);
    }
}

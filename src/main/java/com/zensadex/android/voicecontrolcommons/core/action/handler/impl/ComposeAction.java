/*
 * Dials a spoken number. handle requires NUMBER, turns the speakerphone on unless Bluetooth SCO
 * audio is active, and then returns whatever AndroidUtils.placeCall produces.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.media.AudioManager;

import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.Map;

public class ComposeAction extends BaseActionHandler {

    private Context context;

    public ComposeAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        ActionResult callResult;
        if (!parsedParameters.containsKey("NUMBER")) {
            callResult = findParameter(action, "NUMBER");
        } else {
            String number = (String) parsedParameters.get("NUMBER").defaultValue;
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // When SCO is on, audio already goes to the Bluetooth headset, so the speaker is left
            // unchanged. The speaker is switched on before the call is placed.
            if (!audioManager.isBluetoothScoOn())
                audioManager.setSpeakerphoneOn(true);
            callResult = AndroidUtils.placeCall(context, number);
        }
        return callResult;
    }

}

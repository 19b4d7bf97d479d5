/*
 * Reports the battery charge as a percentage. The value is read from the sticky
 * ACTION_BATTERY_CHANGED broadcast, and the message changes when a power source is plugged in.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;

import java.util.Map;

public class BatteryAction extends BaseActionHandler {

    private final Context context;

    public BatteryAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        // Registering a null receiver returns the current sticky intent without keeping any
        // registration, so nothing needs to be unregistered; the result is null when no such
        // broadcast exists.
        Intent intentBatteryStatus = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (intentBatteryStatus != null) {
            int batteryLevel = intentBatteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryScale = intentBatteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Any non-zero EXTRA_PLUGGED value counts as charging; a missing extra defaults to 0,
            // which means unplugged.
            int extractStatus = intentBatteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            if (batteryLevel != -1 && batteryScale != -1) {
                // Integer division truncates the result: level 57 with scale 100 gives 57, and
                // level 7 with scale 9 gives 700 / 9 = 77.
                int batteryLevelPercent = batteryLevel * 100 / batteryScale;
                // return the result
                if (extractStatus != 0)
                    return new ActionResult(ResultStatus.OK,
                            ResultFollowUp.NONE,
                            context.getString(R.string.action_battery_level_message_recharging,
                                    batteryLevelPercent));
                else
                    return new ActionResult(ResultStatus.OK,
                            ResultFollowUp.NONE,
                            context.getString(R.string.action_battery_level_message,
                                    batteryLevelPercent));
            }
        }
        // Reached when there is no sticky intent or when the level or scale extra is missing.
        return new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE,
                context.getString(R.string.action_battery_level_cannot_read));
    }
}

/*
 * Keeps the voice-activation service in step with the "enable_voice_activation" preference. After
 * boot, a replaced package or an added package it starts ActivatorService if activation is
 * enabled. On the toggle action it flips the preference, stops or starts the service to match,
 * then refreshes every voice-activation widget.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrolcommons.service.ActivatorService;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.widgets.VoiceActivationWidget;

public class ActivatorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        // PACKAGE_REPLACED counts only when EXTRA_REPLACING is true, while PACKAGE_ADDED counts in
        // every case.
        if (action.equals("android.intent.action.BOOT_COMPLETED")
                || (action.equals("android.intent.action.PACKAGE_REPLACED") && intent
                        .getBooleanExtra("android.intent.extra.REPLACING", false))
                || (action.equals("android.intent.action.PACKAGE_ADDED"))) {
            if (ActivatorService.isVoiceActivationEnabled(context)) {
                context.startService(new Intent(context, ActivatorService.class));
            }
        } else if (action.equals("com.zensadex.android.voicecontrol.TOGGLE_VOICE_ACTIVATION")) {
            final SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // The current state decides the direction: enabled becomes disabled with the service
            // stopped, disabled becomes enabled with the service started, and the preference is
            // written before the service call.
            if (ActivatorService.isVoiceActivationEnabled(context)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("enable_voice_activation", false);
                AndroidUtils.applyEditor(editor);
                context.stopService(new Intent(context, ActivatorService.class));
            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("enable_voice_activation", true);
                AndroidUtils.applyEditor(editor);
                context.startService(new Intent(context, ActivatorService.class));
            }
            // Widgets are refreshed after either branch has applied its preference change.
            VoiceActivationWidget.refreshAll(context);
        }
    }

}

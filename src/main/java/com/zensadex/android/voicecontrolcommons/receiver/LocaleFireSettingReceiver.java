/*
 * Applies a voice-activation state requested by a fire-setting broadcast from a plugin host. It
 * logs and returns on any other action, passes the intent and then its nested bundle through
 * BundleSanitizer, and reads the wanted state only if PluginBundles accepts the bundle. The
 * preference and ActivatorService change only when they differ from the wanted state, and widgets
 * are refreshed after every accepted bundle.
 */
package com.zensadex.android.voicecontrolcommons.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.plugin.BundleSanitizer;
import com.zensadex.android.voicecontrolcommons.plugin.PluginBundles;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.widgets.VoiceActivationWidget;

public class LocaleFireSettingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent
                .getAction())) {
            Log.e(getClass().getSimpleName(),
                    String.format("Received unexpected Intent action %s", intent.getAction()));
            return;
        }
        BundleSanitizer.clearIfCorrupt(intent);
        final Bundle bundle = intent
                .getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
        BundleSanitizer.clearIfCorrupt(bundle);
        if (PluginBundles.isValidPluginBundle(bundle)) {
            // Bundle.getBoolean returns false when the key is absent, which requests deactivation.
            final boolean wantedVoiceActivationState = bundle
                    .getBoolean("com.zensadex.android.voicecontrolcommons.extra.VOICE_ACTIVATION_BOOLEAN_STATE");
            final SharedPreferences sharedPreferences = PreferenceManager
                    .getDefaultSharedPreferences(context);
            // The two guarded branches make a repeated request harmless: asking for the state
            // already in effect writes nothing and leaves the service alone.
            if (!wantedVoiceActivationState && ActivatorService.isVoiceActivationEnabled(context)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("enable_voice_activation", false);
                AndroidUtils.applyEditor(editor);
                context.stopService(new Intent(context, ActivatorService.class));
            } else if (wantedVoiceActivationState
                    && !ActivatorService.isVoiceActivationEnabled(context)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("enable_voice_activation", true);
                AndroidUtils.applyEditor(editor);
                context.startService(new Intent(context, ActivatorService.class));
            }
            // Runs for every accepted bundle, even when neither branch changed anything.
            VoiceActivationWidget.refreshAll(context);
        }
    }

}

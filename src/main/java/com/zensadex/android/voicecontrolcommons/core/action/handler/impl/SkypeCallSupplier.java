/*
 * Starts a call through the Skype app for a contact. It may switch on the speakerphone and builds
 * an intent aimed only at the Skype package. It then either reports why the app cannot be launched
 * or returns a PendingIntent that starts the call under a wake lock.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.service.WakeLockService;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class SkypeCallSupplier implements ActionHandler2 {

    final SkypeAction action;
    final ContactInfo provider;

    SkypeCallSupplier(SkypeAction action, ContactInfo provider) {
        this.action = action;
        this.provider = provider;
    }

    @Override
    public ActionResult createResult() {
        //prepare Skype options
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.action.context);

        // The preference defaults to true, so the speakerphone is wanted unless the user turned it
        // off.
        final boolean enableSpeakerphone = sp.getBoolean("action_skypes_enable_speakerphone", true);

        final AudioManager audioManager = (AudioManager) this.action.context.getSystemService(Context.AUDIO_SERVICE);
        // The speakerphone is forced on only when no Bluetooth SCO link and no wired headset is in
        // use. This happens before the launch check, so it also runs when the call cannot start.
        if (enableSpeakerphone
                && !audioManager.isBluetoothScoOn()
                && !audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(true);
        }

        // Create new skype intent
        final Intent skypeIntent;
        // A Skype name is preferred; without one, the phone number is dialled through the same
        // app. Uri.encode escapes special characters, e.g. a leading + becomes %2B.
        if (provider.skype != null) {
            skypeIntent = new Intent(Intent.ACTION_VIEW);
            skypeIntent.setData(Uri.parse("skype:" + Uri.encode(provider.skype)));
        } else {
            skypeIntent = new Intent("android.intent.action.CALL_PRIVILEGED");
            skypeIntent.setData(Uri.parse("tel:" + Uri.encode(provider.number)));
        }
        // An activity started through a PendingIntent from outside an activity needs
        // FLAG_ACTIVITY_NEW_TASK. setPackage limits resolution to that single package.
        skypeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        skypeIntent.setPackage("com.skype.raider");

        // Build action result:
        final ActionResult result;

        // Start skype
        if (!AndroidUtils.isActivityResolvable(this.action.context, skypeIntent)) {
            // Cannot launch skype ...
            result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE);
            // Provide error info to user:
            String versionCode = AndroidUtils.getAppLabel(action.context, "com.skype.raider");
            // A non-null label means the app is installed but does not handle this intent, so the
            // version error is shown. Null means it is not installed.
            if (versionCode != null) {
                result.message = this.action.context.getString(R.string.action_skype_error_version);
            } else {
                result.message = this.action.context.getString(R.string.action_skype_error_not_installed);
            }
        } else {
            // Create pending intent
            final PendingIntent nav = PendingIntent.getActivity(this.action.context, 0,
                    skypeIntent, 0);
            // Wrap returned intents in a wake lock service
            final PendingIntent pendingIntent = WakeLockService.createStartIntent(this.action.context, nav, 5000);
            // Return the pending intent by default
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
            // The call intent is wrapped by WakeLockService.createStartIntent with 5000, and only
            // this wrapper is returned for the caller to send.
            result.pendingIntent = pendingIntent;
        }

        return result;
    }
}

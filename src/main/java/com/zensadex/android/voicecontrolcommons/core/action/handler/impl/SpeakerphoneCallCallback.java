/*
 * Calls a chosen contact's number when its follow-up result is asked for, first switching the
 * speakerphone on unless audio goes to a Bluetooth SCO link or a wired headset. The context comes
 * from the owning call action.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.media.AudioManager;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

/**
 * Calls the contact once its message has been spoken, on the speakerphone unless a Bluetooth or
 * wired headset carries the audio.
 */
final class SpeakerphoneCallCallback implements ActionHandler2 {

    final CallAction action;
    final ContactInfo contact;

    SpeakerphoneCallCallback(CallAction action, ContactInfo contact) {
        this.action = action;
        this.contact = contact;
    }

    @Override
    public ActionResult createResult() {
        final AudioManager audioManager = (AudioManager) action.context.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is turned on only when neither headset route is active, and nothing here
        // turns it off again.
        if (!audioManager.isBluetoothScoOn() && !audioManager.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(true);
        }
        // The returned result is whatever AndroidUtils.placeCall gives for the contact's number.
        return AndroidUtils.placeCall(action.context, contact.number);
    }
}

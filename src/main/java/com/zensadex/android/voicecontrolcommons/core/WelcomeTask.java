/*
 * Moves the speech handler into the recognition state and decides what to say or do first. With a
 * requested action, the welcome plays first only if it has never played and the action is not
 * quickGuide, and WelcomeFollowUpTask then runs the action. In every other case with an action,
 * the action runs at once. Without an action, a first run plays the welcome and then listens.
 * Later runs speak a custom or random welcome line before listening if the welcome message is
 * enabled, and otherwise listen directly.
 */
package com.zensadex.android.voicecontrolcommons.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

final class WelcomeTask implements Runnable {
    final SpeechHandler handler;
    final String action;

    WelcomeTask(SpeechHandler handler, String action) {
        this.handler = handler;
        this.action = action;
    }

    @Override
    public final void run() {
        DebugLog.debug("Klets.SpeechHandler", "Starting speech handler.");
        handler.state = RecognizerState.RECOGNITION;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(handler.context);
        boolean welcomePlayed = prefs.getBoolean("firstTime.welcomeMessagePlayed", false);
        // if we need to do an action, run it after the welcome message played
        if(action != null) {
            Runnable startRunnable = new WelcomeFollowUpTask(this);
            // The quickGuide action skips the first-time welcome even when that welcome has not
            // played yet.
            if(!welcomePlayed && !"quickGuide".equals(action)) {
                handler.playWelcome(startRunnable, action);
            } else {
                startRunnable.run();
            }
        } else {
            // because we didn't need to do an action, we will now either play the welcome message (if we
            // haven't done so before) or start listening
            if (!welcomePlayed) {
                // Passing the handler's listen runnable makes listening start once the welcome
                // finishes.
                handler.playWelcome(handler.listenRunnable, null);
            } else {
                if (prefs.getBoolean("enable_welcome_message", true)) {
                    String welcomeMessage;
                    if (prefs.getBoolean("custom_welcome_message_text", false)) {
                        // The custom text falls back to a default resource string when no text has
                        // been stored.
                        welcomeMessage = prefs.getString("welcome_message_text", handler.context.getString(R.string.default_custom_welcome_voice_message));
                    } else {
                        welcomeMessage = VoiceTextUtils.randomLine(handler.context.getString(R.string.welcome_voice_message));
                    }
                    handler.speak(welcomeMessage, 0, handler.listenRunnable, true);
                } else {
                    handler.startListening();
                }
            }
        }
    }
}

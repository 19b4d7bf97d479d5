/*
 * Stores the owner, the actionName value, a priority and a callback. When run, it passes them to
 * the owner's speak with false as the last argument, so a speak call can be posted to a handler
 * and made later.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class SpeakOnceRunnable implements Runnable {

    final SpeechHandler owner;

    final String actionName;

    final int priority;

    final Runnable callback;

    SpeakOnceRunnable(SpeechHandler owner, String actionName, int priority, Runnable callback) {
        super();
        this.owner = owner;
        this.actionName = actionName;
        this.priority = priority;
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.owner.speak(this.actionName, this.priority, this.callback, false);
    }
}

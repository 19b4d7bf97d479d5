/*
 * Defers one speak call: the constructor captures the owner, the actionName value used as the
 * text, a priority and a callback, and run hands them to speak with false as the final argument.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class SpeakRunnable implements Runnable {

    final SpeechHandler owner;

    final String actionName;

    final int priority;

    final Runnable callback;

    SpeakRunnable(SpeechHandler owner, String actionName, int priority, Runnable callback) {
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

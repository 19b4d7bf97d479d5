/*
 * Run after the error message is spoken. It clears the action manager's state first, then restarts
 * listening so a fresh command can be given.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ErrorRecoveryTask implements Runnable {
    final CommandCallback callback;

    ErrorRecoveryTask(CommandCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Reset the action state
        // and continue to listen.
        callback.handler.actionManager.reset();
        callback.handler.startListening();
    }
}

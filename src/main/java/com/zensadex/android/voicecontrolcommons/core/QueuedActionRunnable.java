/*
 * Deferred call to the handler's handleActionResult, queued because text-to-speech was still
 * speaking when a command completed.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class QueuedActionRunnable implements Runnable {
    final CommandCallback callback;

    QueuedActionRunnable(CommandCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.handler.handleActionResult();
    }
}

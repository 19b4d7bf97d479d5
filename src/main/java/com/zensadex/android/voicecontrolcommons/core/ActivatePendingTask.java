/*
 * Runnable that, when run, marks the given SpeechHandler as having a pending repeat and makes the
 * stored parse result its current command.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class ActivatePendingTask implements Runnable {
    final SpeechHandler handler;
    private ParseResult pendingResult;

    public ActivatePendingTask(SpeechHandler handler, ParseResult pendingResult) {
        this.handler = handler;
        this.pendingResult = pendingResult;
    }

    @Override
    public final void run() {
        handler.repeatPending = Boolean.TRUE;
        handler.currentCommand = pendingResult;
    }
}

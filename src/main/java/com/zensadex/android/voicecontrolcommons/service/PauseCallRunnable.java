/*
 * Forwards onCallPaused to the handler's service listener when run, and does nothing if that
 * listener is null.
 */
package com.zensadex.android.voicecontrolcommons.service;

final class PauseCallRunnable implements Runnable {

    final EngineCallbackHandler handler;


    @Override
    public final void run() {
        if (handler.service.listener != null)
            handler.service.listener.onCallPaused();
    }


    PauseCallRunnable(final EngineCallbackHandler handler) {
        this.handler = handler;
    }

}

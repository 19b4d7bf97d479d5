/*
 * While the network is marked unavailable, schedules the handler's sound loop again after 5000 ms,
 * checking the flag under the handler's lock.
 */
package com.zensadex.android.voicecontrolcommons.core;

final class TimeoutRestartTask implements Runnable {
    final SpeechHandler handler;

    TimeoutRestartTask(SpeechHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        synchronized(handler) {
            if (handler.networkUnavailable) {
                handler.scheduleSoundLoop(5000L);
            }
        }
    }
}

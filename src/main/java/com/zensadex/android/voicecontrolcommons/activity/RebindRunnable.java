package com.zensadex.android.voicecontrolcommons.activity;

/**
 * Starts recognition on the engine. It runs on its own thread so the main thread is not blocked.
 */
final class RebindRunnable implements Runnable {
    final EngineServiceConnection connection;
    
    
    RebindRunnable(EngineServiceConnection connection) {
        this.connection = connection;
    }
    
    
    @Override
    public final void run() {
        this.connection.activity.engineService.startRecognition();
    }
}

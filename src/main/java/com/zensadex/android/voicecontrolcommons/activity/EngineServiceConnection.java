/*
 * Links the engine activity to the engine service. On connect it stores the service and registers
 * the activity as its event listener. If the engine has not started, it starts recognition in the
 * background; otherwise it finishes setup and replays any pending action. Losing the service
 * finishes the activity.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zensadex.android.voicecontrolcommons.service.EngineBinder;
import com.zensadex.android.voicecontrolcommons.service.EngineEventListener;
import com.zensadex.android.voicecontrolcommons.service.EngineService;

final class EngineServiceConnection implements ServiceConnection {
    final EngineActivity activity;
    
    
    private EngineServiceConnection(EngineActivity engineActivity) {
        this.activity = engineActivity;
    }


    /**
     * The byte parameter is unused; it only makes the private constructor reachable from the
     * package.
     */
    EngineServiceConnection(EngineActivity engineActivity, byte ignored) {
        this(engineActivity);
    }
    
    
    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.finish();
    }
    
    
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        this.activity.engineService = ((EngineBinder) binder).service;
        this.activity.engineService.setListener((EngineEventListener) this.activity);
        // startRecognition runs on a new thread because this callback arrives on the main thread.
        // That branch returns before the init dialog is dismissed.
        if (!this.activity.engineService.started) {
            new Thread(new RebindRunnable(this)).start();
            return;
        }
        this.activity.dismissInitDialog();
        // The service's mode becomes the audio stream that the hardware volume keys control.
        this.activity.setVolumeControlStream(this.activity.engineService.mode);
        EngineService service = this.activity.engineService;
        if (service.pendingAction != null) {
            service.dispatchIntent(service.pendingAction);
        }
    }
}

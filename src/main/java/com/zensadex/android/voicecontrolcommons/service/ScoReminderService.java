package com.zensadex.android.voicecontrolcommons.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zensadex.android.voicecontrolcommons.handler.HandlerFactory;
import com.zensadex.android.voicecontrolcommons.handler.VoiceHandler;

public class ScoReminderService extends Service {
	private VoiceHandler scoHandler = null;

	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		if (scoHandler != null) {
			scoHandler.setListener(null);
			scoHandler.stopListening();
			scoHandler.release();
		}
		scoHandler = HandlerFactory.create(this);
    	scoHandler.setListener(new ScoReminderCallback(this, (byte) 0));
    	scoHandler.startConnection(true);
        return Service.START_NOT_STICKY;
    }

	@Override
	public IBinder onBind(Intent binder) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		releaseSco();
	}
	
	final void releaseSco() {
		if (scoHandler != null) {
	        scoHandler.setListener(null);
	        scoHandler.stopListening();
	        scoHandler.release();
	        scoHandler = null;
	        stopSelf();
		}		
	}
}

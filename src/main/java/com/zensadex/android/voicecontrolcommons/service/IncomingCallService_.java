package com.zensadex.android.voicecontrolcommons.service;

import android.os.Handler;
import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;

public final class IncomingCallService_ extends IncomingCallService {
	
	private Handler mainHandler;
	
	public IncomingCallService_() {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public final void announce() {
		this.mainHandler.post(new ServiceRunnable(this));
	}

	@Override
	public final void resolveContactName() {
		BackgroundExecutor.execute(new ServiceTask(this, "", ""));
	}

	final void processPendingCall() {
		super.announce();
	}

	final void runPendingTask() {
		super.resolveContactName();
	}
}

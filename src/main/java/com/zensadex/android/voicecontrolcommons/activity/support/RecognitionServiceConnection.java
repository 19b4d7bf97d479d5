/*
 * Binding callback for RecognitionLaunchActivity's hidden-mode path: either connecting to or
 * disconnecting from the service finishes the launcher, so it stays open only until the bind
 * resolves.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RecognitionServiceConnection implements ServiceConnection {
	final RecognitionLaunchActivity activity;

	RecognitionServiceConnection(RecognitionLaunchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		activity.finish();
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.finish();
	}
}

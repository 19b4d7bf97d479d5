/*
 * Finishes ScreenLockSupportActivity on any broadcast delivered to it; the activity registers it
 * only for its close action, so other components can dismiss it before the delayed launch.
 */
package com.zensadex.android.voicecontrolcommons.activity.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenLockReceiver extends BroadcastReceiver {
	final ScreenLockSupportActivity activity;

	ScreenLockReceiver(ScreenLockSupportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		activity.finish();
	}
}

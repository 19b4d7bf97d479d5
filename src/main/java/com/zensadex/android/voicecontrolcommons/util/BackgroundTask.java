package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;

import java.io.File;

/**
 * Clean-up run off the UI thread once the microphone test is released: deletes its sample.
 */
final class BackgroundTask implements Runnable {
	private final Context context;

	BackgroundTask(Context context) {
		this.context = context;
	}

	@Override
	public final void run() {
		File dir = this.context.getExternalFilesDir(null);
		if (dir != null)
			new File(dir, "voicecontrol_test.3gp").delete();
	}
}

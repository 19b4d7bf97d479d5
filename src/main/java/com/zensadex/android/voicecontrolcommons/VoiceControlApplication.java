package com.zensadex.android.voicecontrolcommons;

import android.app.Application;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The app: starts ACRA, which the error paths report through, and applies the stored language. No
 * report address is named, so reports stay on the phone.
 */
@ReportsCrashes
public class VoiceControlApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
		AndroidUtils.applyLanguagePreference(this);
	}
}

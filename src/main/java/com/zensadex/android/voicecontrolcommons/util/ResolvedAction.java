/*
 * Mutable holder for a spoken name, the intent to launch, and the value that SavePreferenceHandler
 * stores as a preference.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.Intent;

public final class ResolvedAction {
	public String spokenName;
	public Intent intent;
	public String preferenceValue;
	
	public ResolvedAction(String spokenName, Intent intent, String preferenceValue) {
		this.spokenName = spokenName;
		this.intent = intent;
		this.preferenceValue = preferenceValue;
	}
}

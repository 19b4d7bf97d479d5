/*
 * Preference click handler that shows an info alert carrying the forced Bluetooth devices warning
 * text. It passes the key "bluetooth_forced_devices_warning" to
 * AndroidUtils.showAlertUnlessDismissed and returns true so the click counts as handled.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class BluetoothWarningClickListener implements Preference.OnPreferenceClickListener {
	final ConfigActivity activity;

	BluetoothWarningClickListener(ConfigActivity configActivity) {
		activity = configActivity;
	}

	public final boolean onPreferenceClick(Preference preference) {
		AndroidUtils.showAlertUnlessDismissed(activity, activity.getString(R.string.title_info),
				activity.getString(R.string.config_bluetooth_forced_devices_warning), null, "bluetooth_forced_devices_warning");
		return true;
	}
}

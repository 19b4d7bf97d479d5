/*
 * Before passing a click on to the wrapped listener, writes the true preference
 * "alert_dont_show.<identifier>" if the dialog's box is ticked. An unticked box writes nothing, so
 * an earlier flag stays.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.zensadex.android.voicecontrol.R;

/**
 * OK button of AndroidUtils.showAlertUnlessDismissed: stores the don't-show flag when the box is
 * ticked, then forwards the click.
 */
final class DontShowAgainClickListener implements DialogInterface.OnClickListener {
	/**
	 * The dialog's inflated layout; chkDontShow is looked up in it at click time.
	 */
	final View content;
	final SharedPreferences preferences;
	final String identifier;
	final DialogInterface.OnClickListener onClick;

	DontShowAgainClickListener(View content, SharedPreferences preferences, String identifier,
			DialogInterface.OnClickListener onClick) {
		this.content = content;
		this.preferences = preferences;
		this.identifier = identifier;
		this.onClick = onClick;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (((CheckBox) this.content.findViewById(R.id.chkDontShow)).isChecked()) {
			SharedPreferences.Editor edit = this.preferences.edit();
			edit.putBoolean("alert_dont_show." + this.identifier, true);
			AndroidUtils.applyEditor(edit);
		}
		// With a null listener, only the flag is stored.
		if (this.onClick != null)
			this.onClick.onClick(dialog, which);
	}
}

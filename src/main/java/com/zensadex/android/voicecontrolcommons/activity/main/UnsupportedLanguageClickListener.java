/*
 * Handles a button of the unsupported-language dialog. If the dialog's don't-show checkbox is
 * ticked, that choice is saved as a boolean in the given shared preferences. MainActivity then
 * continues to its version-conflict check.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class UnsupportedLanguageClickListener implements
		android.content.DialogInterface.OnClickListener
{
	final MainActivity	activity;
	final View	view;
	final SharedPreferences	preferences;

	UnsupportedLanguageClickListener(MainActivity activity, View view,
			SharedPreferences preferences)
	{
		this.activity = activity;
		this.view = view;
		this.preferences = preferences;
	}

	@Override
	public final void onClick(DialogInterface alertdialog, int which)
	{
		CheckBox checkdontshow = (CheckBox) this.view
				.findViewById(R.id.chkDontShow);

		if (checkdontshow.isChecked())
		{
			SharedPreferences.Editor edit = this.preferences.edit();
			edit.putBoolean(
					"alert_dont_show_unsupported_language", true);
			AndroidUtils.applyEditor(edit);
		}

		// This runs whichever button was pressed, since which is never read.
		this.activity.checkVersionConflict();
	}
}

/*
 * Dialog dismiss listener that moves MainActivity on to its language check whenever the dialog
 * closes, however it was dismissed.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.DialogInterface;

final class MainDismissListener implements DialogInterface.OnDismissListener
{
	final MainActivity activity;

	MainDismissListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		this.activity.checkLanguage();
	}
}

package com.zensadex.android.voicecontrolcommons.util;

import android.content.DialogInterface;

/**
 * Placeholder for the About dialog's change-log button: the button gets a LinkClickListener once
 * the dialog is shown, so that a click does not close the dialog.
 */
public final class ChangelogClickListener implements DialogInterface.OnClickListener {

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}

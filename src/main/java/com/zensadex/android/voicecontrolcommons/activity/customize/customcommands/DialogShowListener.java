/*
 * TaskerVariableDialogFragment installs this as its show listener. Once the dialog is shown, it
 * hands the OK button to SaveClickListener, which closes the dialog only after a valid save.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

final class DialogShowListener implements DialogInterface.OnShowListener {
	final TaskerVariableDialogFragment fragment;

	final AlertDialog dialog;

	DialogShowListener(TaskerVariableDialogFragment fragment, AlertDialog dialog) {

		this.fragment = fragment;
		this.dialog = dialog;

	}

	public final void onShow(DialogInterface dialoginterface) {
		// replace the positive button's handler so the dialog stays open when validation fails
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		b.setOnClickListener(new SaveClickListener(this));
	}
}

package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final TaskerVariableDialogFragment fragment;

	CancelClickListener(TaskerVariableDialogFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Dismisses the dialog, as SaveClickListener does after a valid save.
	 */
	public final void onClick(DialogInterface dialoginterface, int i) {
		fragment.dismiss();
	}
}

package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final DialogShowListener dialogShowListener;

	SaveClickListener(DialogShowListener dialogShowListener) {
		this.dialogShowListener = dialogShowListener;
	}

	/**
	 * Dismisses the dialog only when validation passed; otherwise the dialog stays open and
	 * shows the error.
	 */
	public final void onClick(View v) {
		if (dialogShowListener.fragment.validateAndSave()) {
			dialogShowListener.fragment.dismiss();
		}
	}
}

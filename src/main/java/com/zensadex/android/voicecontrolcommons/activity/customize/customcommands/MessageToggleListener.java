/*
 * Enables the request-message field only while the mandatory box is checked, which matches
 * validateAndSave requiring a message only then.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.widget.CompoundButton;

final class MessageToggleListener implements CompoundButton.OnCheckedChangeListener {

	final TaskerVariableDialogFragment fragment;

	MessageToggleListener(TaskerVariableDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		fragment.messageField.setEnabled(flag);
	}
}

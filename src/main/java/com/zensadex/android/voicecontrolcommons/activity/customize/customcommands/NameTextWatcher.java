/*
 * Keeps the variable name in the constant-case form that ActionUtils.toConstantCase produces for
 * the app locale, rewriting the field after every edit.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.text.Editable;
import android.text.TextWatcher;

import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.Locale;

final class NameTextWatcher implements TextWatcher {

	final TaskerVariableDialogFragment fragment;

	NameTextWatcher(TaskerVariableDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j, int k) {

	}

	public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

	}

	public final void afterTextChanged(Editable editable) {
		// Case mapping follows the app locale returned by AndroidUtils.getAppLocale.
		Locale appLocale = AndroidUtils.getAppLocale(fragment.getActivity());
		String currentText;
		String convertedText = ActionUtils.toConstantCase(
				currentText = editable.toString(), appLocale);
		
		// only rewrite when the text actually changes, to avoid re-triggering this watcher
		if (!convertedText.equals(currentText)) {
			// Replacing the whole text calls afterTextChanged again; that second call finds the
			// text already converted and stops.
			editable.replace(0, editable.length(), convertedText);
		}
	}
}

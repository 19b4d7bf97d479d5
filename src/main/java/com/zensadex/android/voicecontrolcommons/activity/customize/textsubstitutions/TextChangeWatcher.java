/*
 * Marks the edit screen as changed on any edit of a field it watches, so leaving the screen asks
 * for confirmation; only afterTextChanged acts.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.text.Editable;
import android.text.TextWatcher;

final class TextChangeWatcher implements TextWatcher {
	final TextSubstitutionEditActivity editActivity;

	TextChangeWatcher(TextSubstitutionEditActivity textsubstitutioneditactivity) {
		editActivity = textsubstitutioneditactivity;
	}

	@Override
	public void afterTextChanged(Editable editable) {
		editActivity.changed = true;
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j, int k) {
	}

}

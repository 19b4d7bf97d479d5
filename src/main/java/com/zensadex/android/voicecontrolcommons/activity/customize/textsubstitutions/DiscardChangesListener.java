/*
 * Positive action of the discard-changes dialog: it tells the user the edits were dropped and
 * finishes the edit screen without writing anything.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;

final class DiscardChangesListener implements DialogInterface.OnClickListener {
	final TextSubstitutionEditActivity editActivity;

	DiscardChangesListener(TextSubstitutionEditActivity textsubstitutioneditactivity) {
		editActivity = textsubstitutioneditactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Toast.makeText(editActivity, R.string.message_customize_changes_discarded, Toast.LENGTH_LONG).show();
		editActivity.finish();
	}
}

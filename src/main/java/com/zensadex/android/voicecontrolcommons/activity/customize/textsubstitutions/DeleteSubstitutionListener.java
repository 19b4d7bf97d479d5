/*
 * Confirms deletion of the substitution open in the edit screen. The last path segment of the
 * screen's textUri is taken as the row id, that row is deleted under the substitutions content
 * URI, and the screen toasts and closes.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

final class DeleteSubstitutionListener implements DialogInterface.OnClickListener {
	final TextSubstitutionEditActivity editActivity;

	DeleteSubstitutionListener(TextSubstitutionEditActivity textsubstitutioneditactivity) {
		editActivity = textsubstitutioneditactivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final ContentResolver cResolver = editActivity.getContentResolver();
		// A null textUri means the screen is creating a new entry, so nothing is deleted and the
		// screen stays open; the delete item is hidden in that case anyway.
		if (editActivity.textUri != null) {
			final String id = editActivity.textUri.getLastPathSegment();
			final Uri uri = TextSubstitutionsContract.getContentUri(editActivity);
			cResolver.delete(Uri.withAppendedPath(uri, id), null, null);

			Toast.makeText(editActivity, R.string.message_customize_substitution_removed, Toast.LENGTH_LONG).show();
			editActivity.finish();
		}
	}
}

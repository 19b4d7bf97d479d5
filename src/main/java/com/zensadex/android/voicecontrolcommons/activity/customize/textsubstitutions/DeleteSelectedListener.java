/*
 * Handles confirmation of the contextual delete by removing each checked row through the content
 * resolver. Each row id is appended to the substitutions content URI, a toast appears when at
 * least one id was checked, and the action mode is then ended.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

final class DeleteSelectedListener implements DialogInterface.OnClickListener {
	final ActionModeCallback callback;

	DeleteSelectedListener(ActionModeCallback actionmodecallback) {
		callback = actionmodecallback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		final SubstitutionListFragment substitutionListFragment = callback.fragment;
		final ContentResolver cResolver = substitutionListFragment.getActivity().getContentResolver();
		// Ids come from the cursor adapter's row ids; checked ids {3, 7} yield deletes on the
		// content URI plus /3 and on the content URI plus /7.
		final long[] ids = substitutionListFragment.listView.getCheckedItemIds();
		for (final long id : ids) {
			final String rowId = Long.toString(id);
			final Uri uri = Uri.withAppendedPath(TextSubstitutionsContract.getContentUri(substitutionListFragment.getActivity()), rowId);
			cResolver.delete(uri, null, null);
		}

		if (ids.length > 0) {
			Toast.makeText(substitutionListFragment.getActivity(), R.string.message_customize_selected_items_removed, Toast.LENGTH_LONG).show();
		}

		// Finishing the mode runs onDestroyActionMode, which clears the selection and resets the
		// fragment's mode fields.
		if (substitutionListFragment.actionMode != null) {
			substitutionListFragment.actionMode.finish();
		}
	}

}

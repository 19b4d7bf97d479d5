/*
 * Starts multi-selection on a long press when no action mode is open. The list switches to
 * multiple choice, the pressed row is checked, and the mode started with the fragment's callback
 * is stored on the fragment.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

final class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {
	SubstitutionListFragment fragment;

	ListItemLongClickListener(SubstitutionListFragment substitutionlistfragment) {
		fragment = substitutionlistfragment;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adaptervew, View view, int position, long id) {
		if (fragment.actionMode == null) {
			fragment.listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			fragment.listView.setItemChecked(position, true);
			fragment.actionMode = ((ActionBarActivity) fragment.getActivity()).startSupportActionMode(fragment.actionModeCallback);
			return true;
		}
		// While a mode is open, the long press is left unconsumed.
		return false;
	}
}

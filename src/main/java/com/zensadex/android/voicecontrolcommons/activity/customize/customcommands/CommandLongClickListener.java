/*
 * Long-pressing a row while no action mode is running puts the list into a checkable mode, checks
 * the pressed row and stores the started mode in the fragment.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;

final class CommandLongClickListener implements AdapterView.OnItemLongClickListener {
	final CustomCommandListFragment fragment;

	CommandLongClickListener(CustomCommandListFragment customcommandlistfragment) {
		fragment = customcommandlistfragment;
	}

	public final boolean onItemLongClick(AdapterView adapterview, View view,
			int i, long l) {
		boolean consumed = false;
		// While a mode is already active, this returns false so the long press is not consumed.
		if (fragment.actionMode == null) {
			fragment.listView.setChoiceMode(2);
			fragment.listView.setItemChecked(i, true);
			fragment.actionMode = ((ActionBarActivity) fragment.getActivity())
					.startSupportActionMode(fragment.actionModeCallback);
			consumed = true;
		} 
		return consumed;
	}
}

/*
 * Handles the choice made in the command-type dialog built by CustomCommandListFragment, and opens
 * the editor for a new command without a COMMAND_URI extra.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;
import android.content.Intent;

final class CommandTypeClickListener implements DialogInterface.OnClickListener {

	final CustomCommandListFragment fragment;

	CommandTypeClickListener(CustomCommandListFragment customcommandlistfragment) {
		fragment = customcommandlistfragment;
		
	}

	public final void onClick(DialogInterface dialoginterface, int i) {
		// Index 0 is the simple type, the first entry in that dialog's list; any other index opens
		// the Tasker editor.
		if (i == 0) {
			Intent intent = new Intent(fragment.getActivity(), CommandDetailSimpleActivity_.class);
			fragment.startActivity(intent);				
		} else {
			Intent intent = new Intent(fragment.getActivity(), CommandDetailTaskerActivity_.class);
			fragment.startActivity(intent);				
		}
	}
}

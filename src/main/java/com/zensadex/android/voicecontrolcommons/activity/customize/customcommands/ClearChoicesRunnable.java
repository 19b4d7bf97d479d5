/*
 * A deferred step in ending the command list's action mode: it is posted to the list, and it turns
 * choice mode off after the pending checked-state updates have run.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.widget.ListView;

final class ClearChoicesRunnable implements Runnable {
	final CommandActionModeCallback parent;

	final ListView listView;

	ClearChoicesRunnable(CommandActionModeCallback customcommandlistfragment$actionmodecallback,
			ListView listview) {

		parent = customcommandlistfragment$actionmodecallback;
		listView = listview;

	}

	public final void run() {
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}
}

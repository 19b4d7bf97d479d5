/*
 * Posted by the action mode callback, it switches the list back to no-choice mode once the mode's
 * teardown has run, ending multi-selection.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.widget.ListView;

final class ClearChoicesRunnable implements Runnable {
	final ActionModeCallback callback;
	final ListView list;

	ClearChoicesRunnable(ActionModeCallback actionmodecallback, ListView listview) {
		callback = actionmodecallback;
		list = listview;
	}

	@Override
	public void run() {
		list.setChoiceMode(ListView.CHOICE_MODE_NONE);
	}

}

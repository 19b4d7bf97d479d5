/*
 * Reacts to every data change of the adapter it observes by posting a ScrollToBottomRunnable on
 * the list view. The runnable runs 200 milliseconds later.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.database.DataSetObserver;
import android.widget.ListView;

final class ScrollToBottomObserver extends DataSetObserver {

	final EngineActivity engine;
	final ListView listView;

	ScrollToBottomObserver(EngineActivity engineActivity, ListView listview) {
		super();
		listView = listview;
		engine = engineActivity;
	}

	public final void onChanged() {
		listView.postDelayed(new ScrollToBottomRunnable(this), 200L);
	}
}

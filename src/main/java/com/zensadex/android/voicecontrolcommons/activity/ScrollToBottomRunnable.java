/*
 * Smoothly scrolls the observer's list view to the last position of the engine's chat adapter,
 * including the footer row when one is counted. An empty adapter makes it pass -1.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.widget.ListView;

final class ScrollToBottomRunnable implements Runnable {

	final ScrollToBottomObserver observer;

	ScrollToBottomRunnable(ScrollToBottomObserver scrolltobottomobserver) {
		observer = scrolltobottomobserver;
	}

	public final void run() {
		ListView listview = observer.listView;
		ChatListAdapter chatlistadapter = observer.engine.chatAdapter;
		int i = chatlistadapter.getCount();
		listview.smoothScrollToPosition(i - 1);
	}
}

/*
 * Expands a trimmed hint: it turns trimming off on the given text view, hides the expand button,
 * and requests a new layout so the full text gets measured.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.view.View;

import com.zensadex.android.voicecontrolcommons.activity.view.ExpandableTextView;

final class ExpandTextClickListener implements View.OnClickListener {

	final ChatListAdapter adapter;
	final ExpandableTextView textView;
	final View expandButton; 

	ExpandTextClickListener(ChatListAdapter chatlistadapter, ExpandableTextView expandabletextview, View view) {
		adapter = chatlistadapter;
		textView = expandabletextview;
		expandButton = view;
	}

	public final void onClick(View view) {
		textView.setTrim(false);
		expandButton.setVisibility(View.GONE);
		textView.requestLayout();
	}
}

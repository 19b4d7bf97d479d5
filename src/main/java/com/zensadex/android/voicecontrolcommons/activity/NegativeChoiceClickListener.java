/*
 * Handles the footer's negative button. It sends confirm(false) when the activity's engineService
 * is not null, then hides the confirmation row in every case.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.view.View;

final class NegativeChoiceClickListener implements View.OnClickListener {

	final ChatListAdapter adapter;

	NegativeChoiceClickListener(ChatListAdapter chatlistadapter) {
		adapter = chatlistadapter;
	}

	public final void onClick(View view) {
		if(adapter.activity.engineService != null)
		{
			adapter.activity.engineService.confirm(false);
		}
		ChatListAdapter.hideConfirm(adapter);
	}
}

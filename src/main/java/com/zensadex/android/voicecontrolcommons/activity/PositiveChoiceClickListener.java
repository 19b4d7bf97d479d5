/*
 * Handles the footer's positive button. It sends confirm(true) when the activity's engineService
 * is not null, then hides the confirmation row in every case.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.view.View;

final class PositiveChoiceClickListener implements View.OnClickListener {

	final ChatListAdapter adapter; 
	
	PositiveChoiceClickListener(ChatListAdapter chatlistadapter) {
		adapter = chatlistadapter;
	}

	public final void onClick(View view) {
			if(adapter.activity.engineService != null)
			{
				adapter.activity.engineService.confirm(true);
			}
			ChatListAdapter.hideConfirm(adapter);
	}
}

package com.zensadex.android.voicecontrolcommons.activity.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.zensadex.android.voicecontrol.R;

/**
 * Prompt to rate the app; each of the three buttons logs the choice through its listener and
 * finishes this activity, and cancelling finishes it too.
 */
public class VotePlayStoreActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.title_notification_like)
				.setMessage(R.string.message_notification_like_play_store)
				.setCancelable(true)
				.setNegativeButton(R.string.label_notification_like_play_store_no_vote, new VoteDeclineListener(this))
				.setNeutralButton(R.string.label_notification_like_play_store_remind_later, new VoteRemindListener(this))
				.setPositiveButton(R.string.label_notification_like_play_store_leave_vote, new VoteAcceptListener(this))
				.setOnCancelListener(new PromptCancelListener(this));

		alertDialogBuilder.show();
	}

}

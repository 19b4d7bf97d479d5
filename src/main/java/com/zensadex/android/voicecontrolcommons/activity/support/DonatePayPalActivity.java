package com.zensadex.android.voicecontrolcommons.activity.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.zensadex.android.voicecontrol.R;

/**
 * Remind user to donate App via PayPal.
 */
public class DonatePayPalActivity extends Activity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The negative, neutral and positive buttons decline, ask again in a week, or open the
		// donation page; each one, and cancelling, finishes this activity.
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this)
				.setTitle(R.string.title_notification_donate)
				.setMessage(R.string.message_notification_donate_pay_pal)
				.setCancelable(true)
				.setNegativeButton(R.string.label_notification_donate_pay_pal_no_donate, new DonateDeclineListener(this))
				.setNeutralButton(R.string.label_notification_donate_pay_pal_remind_later, new DonateRemindListener(this))
				.setPositiveButton(R.string.label_notification_donate_pay_pal_donate, new DonateAcceptListener(this))
				.setOnCancelListener(new PromptCancelListener(this));

		alertDialogBuilder.show();
	}

}

package com.zensadex.android.voicecontrolcommons.activity.support;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancelling a prompt, with back or a tap outside it, finishes its activity and stores no choice.
 */
final class PromptCancelListener implements DialogInterface.OnCancelListener {
	final Activity activity;

	PromptCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.finish();
	}
}

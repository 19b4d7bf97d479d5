/*
 * Collects send-result broadcasts for a possibly multipart SMS and records each outcome in the SMS
 * content provider. Once as many broadcasts as the intent's nrMessages value have arrived, it
 * unregisters itself and reports one ActionResult to the callback. The counters live in the
 * instance, so its totals cover every broadcast this receiver gets.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import org.acra.ACRA;

final class SmsSentReceiver extends BroadcastReceiver {

	/**
	 * Both counts grow across calls: receivedCount is compared with nrMessages, and failedCount
	 * picks the report text.
	 */
	private int receivedCount = 0;
	private int failedCount = 0;

	private final ResultFollowUp owner;
	private final Action action;
	private final ActionCallback callback;

	public SmsSentReceiver(ResultFollowUp owner, Action action, ActionCallback callback) {
		this.owner = owner;
		this.action = action;
		this.callback = callback;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		// The counters, the content provider writes and the final report all run while holding
		// ListUtils.lock.
		synchronized (ListUtils.lock) {
			receivedCount++;
			// A missing nrMessages extra counts as 1, so a single-part send finishes on its first
			// broadcast.
			final int messageCount = intent.getIntExtra("nrMessages", 1);

			try {
				ContentValues values = new ContentValues();
				values.put("address", intent.getStringExtra("phoneNumber"));
				values.put("body", intent.getStringExtra("message"));
				values.put("date", System.currentTimeMillis());

				// getResultCode holds the result set for this broadcast; anything other than
				// RESULT_OK counts as a failure and is written to the failed box.
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						// write SMS to content provider
						context.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
						break;
					default:
						failedCount++;
						context.getContentResolver().insert(Uri.parse("content://sms/failed"), values);
						// just log the error
						Log.w("SmsReceiver", "Cannot send SMS: " + getResultCode());
						break;
				}
			} catch (Exception e) {
				if ((e instanceof SecurityException) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
					// on Android >= 18 the system writes the sent message itself
					Log.i("SmsReceiver",
							"SecurityException on write sms to content provider on Android >= 18. The message should have been automatically written by the system itself...");
				} else {
					Log.w("SmsReceiver", "Error writing sms to content provider", e);
					ACRA.getErrorReporter().handleSilentException(e);
				}
			}

			// With nrMessages 3, the third broadcast triggers this block; the earlier ones only
			// record their part.
			if (receivedCount >= messageCount) {
				// unregister the receiver after receiving all messages...
				context.unregisterReceiver(this);

				// this is the last message to send, create the result
				final ActionResult result;
				if (failedCount == 0) {
					result = new ActionResult(ResultStatus.OK, owner, context.getString(R.string.sms_send_confirm));
				} else if (messageCount > 1) {
					result = new ActionResult(ResultStatus.OK, owner,
							context.getResources().getQuantityString(R.plurals.sms_error_multipart, failedCount, failedCount, messageCount));
				} else {
					result = new ActionResult(ResultStatus.OK, owner, context.getString(R.string.sms_error_sending));
				}

				// The callback runs while ListUtils.lock is still held.
				callback.onResult(action, result);
			}
		}
	}
}

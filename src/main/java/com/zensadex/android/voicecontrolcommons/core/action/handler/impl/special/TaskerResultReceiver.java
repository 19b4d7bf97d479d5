/*
 * Waits for Tasker's completion broadcast for one task and reports success or failure to the
 * stored callback for the stored action. It then unregisters itself, so it handles a single
 * completion.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

final class TaskerResultReceiver extends BroadcastReceiver {

	final TaskerCommandAction tasker;
	final ActionCallback callback;
	final Action action;

	TaskerResultReceiver(TaskerCommandAction tasker, ActionCallback callback, Action action) {
		this.tasker = tasker;
		this.callback = callback;
		this.action = action;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		try {
			// A missing success extra counts as failure, so the user sees the Tasker error
			// message.
			if (intent.getBooleanExtra("success", false)) {
				callback.onResult(action, new ActionResult(ResultStatus.OK, ResultFollowUp.NONE));
			} else {
				callback.onResult(action, new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_customize_tasker_error)));
			}
		} finally {
			try {
				// Unregistering in finally runs even if the callback throws. Any exception from
				// unregisterReceiver, such as when the receiver is already gone, is ignored.
				context.unregisterReceiver(this);
			} catch (Exception ignored) {}
		}
	}

}

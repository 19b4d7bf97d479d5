/*
 * Turns an intent into a one-shot activity PendingIntent and wraps it in an OK ActionResult with
 * no follow-up, so the caller decides when the activity starts.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.util.IntentHandler;

public final class ActivityLauncher implements IntentHandler
{
	final Context context;

	public ActivityLauncher(final Context context)
	{
		this.context = context;
	}

	@Override
	public final ActionResult handleIntent(final Intent intent)
	{
		final PendingIntent pendingIntent;

		// Request code 0 with FLAG_ONE_SHOT makes the PendingIntent usable for a single send.
		pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

		return (new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, pendingIntent));
	}
}

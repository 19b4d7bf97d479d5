/*
 * Launches a stored intent as a one-shot activity PendingIntent and returns an OK result. Unless a
 * default shared preference turns it off, the result also carries a not-compatible warning
 * message. The preference is read on each call, so changing it takes effect on the next intent.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.util.IntentHandler;

/**
 * Always launches the intent given to the constructor; the intent passed to handleIntent is ignored.
 */
final class PlayerWarningHandler implements IntentHandler
{
	final Context context;
	final Intent intent;

	PlayerWarningHandler(final Context context, final Intent intent)
	{
		this.context = context;
		this.intent = intent;
	}

	@Override
	public final ActionResult handleIntent(final Intent intent)
	{
		final ActionResult result;
		final PendingIntent pendingIntent;
		final SharedPreferences sharedPrefs;
		final boolean disabled;

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
		pendingIntent = PendingIntent.getActivity(this.context, 0, this.intent, PendingIntent.FLAG_ONE_SHOT);
		// The preference defaults to false, so the warning appears until the preference is set to
		// true.
		disabled = sharedPrefs.getBoolean("ListenAction.disable_unsupported_player_warning", false);
		if (disabled == false)
		{
			result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, this.context
				.getString(R.string.action_listen_alert_not_compatible));
			// The PendingIntent is assigned after construction, so the warning result still
			// carries the launch intent.
			result.pendingIntent = pendingIntent;
		}
		else
		{
			// Silent result that carries only the launch intent and no message.
			result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, pendingIntent);
		}

		return (result);
	}
}

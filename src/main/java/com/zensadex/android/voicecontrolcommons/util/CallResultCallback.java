package com.zensadex.android.voicecontrolcommons.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;

/**
 * Turns the resolved call intent into the result that ends the session: the engine places the call
 * by sending its PendingIntent once the session has released the audio.
 */
final class CallResultCallback implements IntentHandler {

	final Context context;

	CallResultCallback(Context context) {
		this.context = context;
	}

	@Override
	public ActionResult handleIntent(Intent intent) {
		PendingIntent call = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		return new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, call);
	}
}

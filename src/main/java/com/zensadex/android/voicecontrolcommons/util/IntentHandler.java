package com.zensadex.android.voicecontrolcommons.util;

import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;

/**
 * Turns a resolved intent into the result of an action.
 */
public interface IntentHandler {

	ActionResult handleIntent(Intent intent);
}

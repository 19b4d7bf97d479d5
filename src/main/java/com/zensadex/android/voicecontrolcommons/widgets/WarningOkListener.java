package com.zensadex.android.voicecontrolcommons.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Confirms the widget once the warning is accepted: draws it and closes the config screen with
 * its id. The dialog is null when the warning was dismissed for good.
 */
final class WarningOkListener implements DialogInterface.OnClickListener {
	final VoiceActivationConfigActivity activity;

	WarningOkListener(final VoiceActivationConfigActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		VoiceActivationWidget.refreshAll(activity);
		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId);
		activity.setResult(Activity.RESULT_OK, resultValue);
		activity.finish();
	}
}

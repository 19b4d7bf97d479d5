/*
 * Widget configuration activity for voice activation. It settles the widget id, letting the
 * launching intent's extras override the saved state, and presets a cancelled result carrying that
 * id. It then shows a warning dialog, either at once when showEulaIfNeeded returns true or later
 * from onEulaAccepted. onSaveInstanceState keeps the id across recreation.
 */
package com.zensadex.android.voicecontrolcommons.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaAcceptedCallback;
import com.zensadex.android.voicecontrolcommons.activity.eula.EulaHelper;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public class VoiceActivationConfigActivity extends Activity implements EulaAcceptedCallback {

	/**
	 * INVALID_APPWIDGET_ID stays in place when neither the saved state nor the intent supplies an
	 * id.
	 */
	int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			appWidgetId = savedInstanceState.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		// When extras exist but lack the key, the restored id is reset to INVALID_APPWIDGET_ID.
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);

		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		// If the activity finishes before this result is replaced, the host receives
		// RESULT_CANCELED for this id.
		setResult(RESULT_CANCELED, resultValue);
		if (EulaHelper.showEulaIfNeeded(this))
			showWarning();
	}

	@Override
	public final void onEulaAccepted() {
		showWarning();
	}

	private void showWarning() {
		AndroidUtils.showAlertUnlessDismissed(this, getString(R.string.title_warning),
				getString(R.string.config_voice_activation_warning), new WarningOkListener(
						this), "voice_activation_warning");
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

	}

}

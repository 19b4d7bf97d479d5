/*
 * Widget that shows the voice-activation state and wires its button to a broadcast. updateWidgets
 * is the single render path: for each id it attaches a TOGGLE_VOICE_ACTIVATION broadcast limited
 * to this package and picks on or off drawables from ActivatorService.isVoiceActivationEnabled.
 * onUpdate renders the ids the system passes. refreshAll looks up every placed instance of this
 * provider and redraws it, so callers can refresh the widgets after the setting changes.
 */
package com.zensadex.android.voicecontrolcommons.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.service.ActivatorService;

public class VoiceActivationWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

	private static void updateWidgets(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];

			final Intent intent = new Intent("com.zensadex.android.voicecontrol.TOGGLE_VOICE_ACTIVATION");
			// setPackage restricts delivery to receivers inside this app.
			intent.setPackage(context.getPackageName());
			// Request code 0 and flags 0 give all instances an equivalent PendingIntent.
			final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.commons_widget_voice_activation);
			views.setOnClickPendingIntent(R.id.btn_widget_option, pendingIntent);
			// The state is read again for each widget id, so ids rendered in one pass could differ
			// if the setting changes mid-loop.
			if (ActivatorService.isVoiceActivationEnabled(context)) {
				views.setImageViewResource(R.id.img_widget_option,
						R.drawable.opt_appwidget_settings_va_on);
				// SDK 14 and later get the holo indicator drawable. For example, SDK 10 gets the
				// plain opt_appwidget_settings_ind_on.
				if (Build.VERSION.SDK_INT >= 14)
					views.setImageViewResource(R.id.ind_widget_option,
							R.drawable.opt_appwidget_settings_ind_on_holo);
				else
					views.setImageViewResource(R.id.ind_widget_option,
							R.drawable.opt_appwidget_settings_ind_on);
			} else {
				views.setImageViewResource(R.id.img_widget_option,
						R.drawable.opt_appwidget_settings_va_off);
				if (Build.VERSION.SDK_INT >= 14)
					views.setImageViewResource(R.id.ind_widget_option,
							R.drawable.opt_appwidget_settings_ind_off_holo);
				else
					views.setImageViewResource(R.id.ind_widget_option,
							R.drawable.opt_appwidget_settings_ind_off);
			}
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

	public static void refreshAll(final Context context) {
		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		// When no instance is placed this array is empty, and updateWidgets does nothing.
		final int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context,
				VoiceActivationWidget.class));
		updateWidgets(context, appWidgetManager, appWidgetIds);
	}

}

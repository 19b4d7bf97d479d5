/*
 * Home-screen widget provider whose button opens EngineActivity. For each id passed to onUpdate,
 * it inflates the launcher layout, attaches a PendingIntent that starts the activity, and pushes
 * the views to AppWidgetManager.
 */
package com.zensadex.android.voicecontrolcommons.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;

public class LauncherWidget extends AppWidgetProvider {

	@Override
	public void onUpdate(final Context context, final AppWidgetManager appWidgetManager,
			final int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			final int appWidgetId = appWidgetIds[i];

			final Intent intent = new Intent(context, EngineActivity.class);
			// Every widget gets an equivalent PendingIntent: the same intent, request code 0 and
			// no flags.
			final PendingIntent pendingIntent = PendingIntent.getActivity(
					context, 0, intent, 0);

			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.commons_widget_launcher);
			views.setOnClickPendingIntent(R.id.btnWidgetStart, pendingIntent);
			appWidgetManager.updateAppWidget(appWidgetId, views);
		}
	}

}

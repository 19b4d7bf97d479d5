/*
 * Gates Google Analytics usage tracking behind the config_statistic_usages preference, which
 * defaults to off. It asks for consent once, through a notification. promptStatisticsConsent posts
 * a notification that opens ConfigActivity with an extra flag set, then records that it asked, so
 * later calls do nothing. The two send methods check the same preference before getting a tracker
 * from getTracker and sending one event.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.ConfigActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StatisticsHelper {

	public static String notificationTag = "notification";
	public static int notificationId = 1;
	
	public static boolean isStatisticsEnabled(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		return p.getBoolean("config_statistic_usages", false);
	}
	
	public static void promptStatisticsConsent(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// The asked flag is written only inside the inner branch. A user who already enabled
		// statistics is never prompted and never marked as asked.
		if (!p.getBoolean("enable_usage_statistics_asked", false)) {
			if (!isStatisticsEnabled(context)) {
				Intent notificationIntent = new Intent(context, ConfigActivity.class);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				notificationIntent.putExtra("com.zensadex.android.voicecontrolcommons.ASK_STAT_EXTRA", true);
				// With request code 0 and FLAG_UPDATE_CURRENT, a repeated call reuses the same
				// PendingIntent and replaces its extras. FLAG_ACTIVITY_NEW_TASK is needed because
				// the context may not be an activity.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,	notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				String title = context.getString(R.string.title_notification_help_us);
				
				Notification notification = new Notification(AndroidUtils.getNotificationIconRes(), title, System.currentTimeMillis());
			    String text = context.getString(R.string.title_notification_help_us_stats);
				notification.setLatestEventInfo(context, context.getString(R.string.app_name), text, pendingIntent);
				// FLAG_AUTO_CANCEL removes the notification once the user taps it.
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
				NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				// Posted with id 5 and no tag, so another notify call with id 5 replaces this
				// notification.
				mgr.notify(5, notification);
	
				SharedPreferences.Editor editor = p.edit();
				// Once this flag is stored, later calls skip the prompt entirely, even if the user
				// never tapped the notification.
				editor.putBoolean("enable_usage_statistics_asked", true);
				AndroidUtils.applyEditor(editor);
			}
		}
	}

	public static Tracker getTracker(Context context) {
		GoogleAnalytics instance = GoogleAnalytics.getInstance(context);
		// The tracking id comes from a string resource, so every call here asks GoogleAnalytics
		// for the tracker under the same id.
		return instance.getTracker(context.getString(R.string.ga_trackingId));
	}
	
	public static void sendTrackingEvent(Context context, String eventCategory, String eventAction, String eventLabel, LinkedHashMap<String, String> customVariables) {
		if (isStatisticsEnabled(context)) {
			Tracker tracker = getTracker(context);
			// Each entry is set on the tracker before the event is sent. An empty map sets
			// nothing. A null map throws NullPointerException, but only when statistics are
			// enabled.
			for (Map.Entry<String, String> entry : customVariables.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				tracker.set(key, value);
			}
		    // The event value is always 0. Only the category, action and label vary.
		    tracker.sendEvent(eventCategory, eventAction, eventLabel, Long.valueOf(0l));
		}
	}
	
	public static void sendCustomMetrics(Context context, String eventCategory, String eventAction, String eventLabel, int... indeces) {
		if (isStatisticsEnabled(context)) {
			Tracker tracker = getTracker(context);
			for (int index : indeces) {
				// Each listed index gets a metric value of 1 for this event. With no indices,
				// nothing is set here.
				tracker.setCustomMetric(index, 1L);
			}
			tracker.sendEvent(eventCategory, eventAction, eventLabel, Long.valueOf(0l));
		}
	}
}

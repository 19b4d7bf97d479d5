/*
 * The test calls StatisticsHelper.promptStatisticsConsent twice. The first call posts notification
 * 5, whose content intent opens ConfigActivity with the ASK_STAT extra set to true. After
 * cancelAll clears it, a second call posts nothing, so the first call must leave a record that
 * stops later prompts.
 */
package com.zensadex.android.voicecontrolcommons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.zensadex.android.voicecontrolcommons.activity.ConfigActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsConsentTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void consentIsAskedOnceByANotificationThatOpensTheSettings() {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StatisticsHelper.promptStatisticsConsent(app);
		Notification prompt = shadowOf(notifications).getNotification(5);
		// getSavedIntent takes out the Intent wrapped in the notification's PendingIntent.
		Intent opens = shadowOf(prompt.contentIntent).getSavedIntent();
		assertEquals(ConfigActivity.class.getName(), opens.getComponent().getClassName());
		assertTrue(opens.getBooleanExtra("com.zensadex.android.voicecontrolcommons.ASK_STAT_EXTRA", false));

		// Clearing first means a null afterwards can only come from the second call posting
		// nothing.
		notifications.cancelAll();
		StatisticsHelper.promptStatisticsConsent(app);
		assertNull(shadowOf(notifications).getNotification(5));
	}
}

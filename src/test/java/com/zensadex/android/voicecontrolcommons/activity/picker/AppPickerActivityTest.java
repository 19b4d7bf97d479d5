/*
 * Checks the app picker screen against Robolectric's package manager. Two launcher activities are
 * registered, the activity is set up, and the test waits for its background load. It then asserts
 * the list order and what tapping an entry returns. The entries are registered before the activity
 * is set up, so they are present when its list loads.
 */
package com.zensadex.android.voicecontrolcommons.activity.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.zensadex.android.voicecontrolcommons.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPickerActivityTest {

	/**
	 * Registers one activity that answers MAIN with category LAUNCHER. The label is a
	 * non-localized string, so no resource lookup is needed, and the application info carries the
	 * same package name.
	 */
	private static void installLauncherActivity(String packageName, String name, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		info.activityInfo.nonLocalizedLabel = label;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
	}

	@Test
	public void listsTheLauncherAppsByLabelAndReturnsTheOneTapped() throws Exception {
		installLauncherActivity("org.zebra", "org.zebra.Main", "zebra notes");
		installLauncherActivity("org.apple", "org.apple.Main", "Apple maps");
		final AppPickerActivity activity = Robolectric.setupActivity(AppPickerActivity.class);
		ListView list = (ListView) activity.findViewById(com.zensadex.android.voicecontrol.R.id.lvApps);
		// Waits until loadTask is cleared, which marks the end of the background load; the adapter
		// read any earlier could be empty or partial.
		Ui.await(() -> activity.loadTask == null);
		// sorted by label, ignoring case: Apple maps, (this app), zebra notes
		int last = list.getAdapter().getCount() - 1;
		// Only the first and last rows are checked, because this app's own launcher entry sits
		// between them.
		assertEquals("org.apple.Main", ((ActivityInfo) list.getAdapter().getItem(0)).name);
		assertEquals("org.zebra.Main", ((ActivityInfo) list.getAdapter().getItem(last)).name);

		// Tapping the last row must finish the picker with RESULT_OK and return a launcher intent
		// whose component is the tapped activity.
		shadowOf(list).performItemClick(last);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent picked = shadowOf(activity).getResultIntent();
		assertEquals("org.zebra.Main", picked.getComponent().getClassName());
		assertTrue(picked.hasCategory(Intent.CATEGORY_LAUNCHER));
	}
}

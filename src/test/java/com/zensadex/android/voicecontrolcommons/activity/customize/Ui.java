package com.zensadex.android.voicecontrolcommons.activity.customize;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;

import com.zensadex.android.voicecontrol.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Drives the customize screens the way a user does: tabs, menus, confirmations, started screens. */
public final class Ui {

	/** Idles the main looper until the condition holds: loaders answer from a background thread. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** Opens the tab at the position and waits until its list shows the given number of rows (-1: any). */
	public static ListFragment tab(CustomizeActivity activity, int position, final int rows) throws Exception {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		final ListFragment tab = (ListFragment) pager.getAdapter().instantiateItem(pager, position);
		await(() -> tab.getView() != null && (rows < 0 ? tab.getListView().getCount() > 0 : tab.getListView().getCount() == rows));
		return tab;
	}

	public static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers yes to the confirmation that is showing. */
	public static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the screen that the activity started last, with the intent it was started with. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + intent,
				intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}

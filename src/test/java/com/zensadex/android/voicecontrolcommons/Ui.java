package com.zensadex.android.voicecontrolcommons;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** Drives the screens the way a user does: tabs, rows, menus, dialogs, started screens, and what they stored. */
public final class Ui {

	/** Idles the main looper until the condition holds: loaders, lookups and the engine answer from background threads. */
	public static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("condition not met in time", condition.call());
	}

	/** Opens the customize tab at the position and waits until its list shows the given number of rows (-1: any). */
	public static ListFragment tab(CustomizeActivity activity, int position, final int rows) throws Exception {
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(position);
		shadowOf(Looper.getMainLooper()).idle();
		final ListFragment tab = (ListFragment) pager.getAdapter().instantiateItem(pager, position);
		await(() -> tab.getView() != null && (rows < 0 ? tab.getListView().getCount() > 0 : tab.getListView().getCount() == rows));
		return tab;
	}

	/** Taps the row of the list and builds the screen that it opens. */
	public static <T extends Activity> T open(Activity from, ListView list, int position, Class<T> type) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return next(from, type);
	}

	/** Adds an alias from the add item of the customize screen: names it, picks its target (the picker's answer), saves. */
	public static <T extends Activity> T alias(CustomizeActivity customize, Class<T> type, String name, Intent picked) {
		menu(customize, R.id.optMenuAdd);
		T editor = next(customize, type);
		((EditText) editor.findViewById(R.id.txtAlias)).setText(name);
		editor.findViewById(R.id.imgSearchItem).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
		menu(editor, R.id.optMenuSave);
		return editor;
	}

	public static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog shown last, once the main looper has run. */
	public static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers yes to the confirmation that is showing. */
	public static void confirm() {
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
	}

	/** Deletes the item shown in the editor from its menu, answering yes, and checks that the editor closes. */
	public static void delete(Activity editor) {
		menu(editor, R.id.optMenuDelete);
		confirm();
		assertTrue(editor.isFinishing());
	}

	/** Builds the screen that the activity started last, with the intent it was started with. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("expected " + type.getSimpleName() + " but got " + intent,
				intent != null && type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Stores a row at the Uri as the screens do: column, value, column, value... */
	public static Uri store(Uri uri, Object... columnValues) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < columnValues.length; i += 2) {
			row.put((String) columnValues[i], String.valueOf(columnValues[i + 1]));
		}
		return RuntimeEnvironment.getApplication().getContentResolver().insert(uri, row);
	}

	/** What the store at the Uri holds in the column, row by row, joined by ','. */
	public static String stored(Uri uri, String column) {
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, null, null, null);
		StringBuilder values = new StringBuilder();
		while (cursor.moveToNext()) {
			values.append(values.length() > 0 ? "," : "").append(cursor.getString(0));
		}
		cursor.close();
		return values.toString();
	}
}

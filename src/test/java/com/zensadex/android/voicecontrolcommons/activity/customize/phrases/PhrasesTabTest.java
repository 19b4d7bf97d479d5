/*
 * Robolectric tests for the phrase screen of a single command, reached from the phrases tab of the
 * customize screen. openCall finds the command whose id is "call" in the tab's list and taps it,
 * and phrases fetches the PhrasesFragment that the opened CustomizeActionConfigActivity hosts as
 * its content. The tests add and edit phrases by calling the preference listeners directly, check
 * the keys written to the "action_preferences" store, restore the defaults, and recreate the
 * screen to count its fragments.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PhrasesTabTest {

	/**
	 * The store the phrase screen writes to; its keys are the command id plus a suffix, as in
	 * "call.added_commands".
	 */
	private final SharedPreferences stored = RuntimeEnvironment.getApplication()
			.getSharedPreferences("action_preferences", Context.MODE_PRIVATE);

	/** Taps the "call" command in the phrases tab and returns the screen that opens. */
	private static CustomizeActionConfigActivity openCall() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		ListView list = Ui.tab(customize, 0, -1).getListView();
		// The list can hold items other than Action rows, so each item's type is checked before
		// its id is read; the position also serves as the row id in the click.
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Action && "call".equals(((Action) item).id)) {
				list.performItemClick(null, i, i);
			}
		}
		return Ui.next(customize, CustomizeActionConfigActivity.class);
	}

	private static PhrasesFragment phrases(CustomizeActionConfigActivity screen) {
		// The fragment is looked up by the content container id, so it is the one placed directly
		// in the activity's root view.
		return (PhrasesFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void aPhraseAddedAndADefaultEditedAreStoredAndRestoreDefaultClearsThem() throws Exception {
		CustomizeActionConfigActivity screen = openCall();
		PhrasesFragment fragment = phrases(screen);
		PreferenceGroup texts = (PreferenceGroup) fragment.findPreference("action_texts");
		// The number of built-in phrases, taken before any change so the restore step can be
		// checked against it.
		int defaults = texts.getPreferenceCount();
		assertTrue(defaults > 0);

		Preference add = fragment.findPreference("add_new");
		add.getOnPreferenceClickListener().onPreferenceClick(add);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(" buzz [CONTACT] ");
		Ui.press(dialog, DialogInterface.BUTTON_POSITIVE);
		ActionTextPreference first = (ActionTextPreference) texts.getPreference(0);
		// The change listener is called directly with the new text, as a finished edit would do;
		// the first preference is one of the defaults.
		first.getOnPreferenceChangeListener().onPreferenceChange(first, "ring up [CONTACT]");

		assertEquals(defaults + 1, texts.getPreferenceCount());
		assertEquals("buzz [CONTACT]", stored.getString("call.added_commands", null));
		// An edited default is stored as its preference key, an equals sign and the new text.
		assertEquals(first.getKey() + "=ring up [CONTACT]", stored.getString("call.modified_commands", null));

		Ui.menu(screen, R.id.optRestoreDefault);
		// Restoring the defaults rebuilds the group, so it is looked up again instead of reusing
		// the old reference.
		texts = (PreferenceGroup) fragment.findPreference("action_texts");
		assertEquals(defaults, texts.getPreferenceCount());
		assertEquals(null, stored.getString("call.added_commands", null));
	}

	@Test
	public void recreatingTheScreenKeepsOnePhrasesList() throws Exception {
		CustomizeActionConfigActivity screen = openCall();
		ActivityController<CustomizeActionConfigActivity> controller = Robolectric
				.buildActivity(CustomizeActionConfigActivity.class, screen.getIntent()).setup();
		controller.recreate();
		// Idling the main looper lets the recreated activity finish attaching its fragments; a
		// count of one means the restored fragment was not joined by a second copy.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
	}
}

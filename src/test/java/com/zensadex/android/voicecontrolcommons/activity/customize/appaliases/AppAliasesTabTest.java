/*
 * Robolectric tests of the app alias tab of the customization screen and its detail editor, used
 * as a user would. One test adds an alias, renames it, checks the stored row and deletes it
 * through the editor. The other checks that a second alias whose name differs only by case and
 * surrounding spaces is refused.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppAliasesTabTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Opens the editor from the tab's add item, names the alias and picks an app, as a user does. */
	private AppAliasDetailActivity_ create(CustomizeActivity customize, String name) {
		// An explicit ACTION_MAIN intent for the main screen is the picked app; it is stored as
		// launch_uri and parsed back with URI_INTENT_SCHEME below.
		Intent app = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(context,
				"com.zensadex.android.voicecontrolcommons.activity.main.MainActivity"));
		return Ui.alias(customize, AppAliasDetailActivity_.class, name, app);
	}

	@Test
	public void anAliasIsAddedEditedAndDeletedThroughTheTabAndItsEditor() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 3, 0);
		// Saving a valid new alias finishes the editor.
		assertTrue(create(customize, "maps").isFinishing());

		ListFragment tab = Ui.tab(customize, 3, 1);
		// Row 0 is the only alias, opened in its editor with the saved name filled in.
		AppAliasDetailActivity_ editor = Ui.open(customize, tab.getListView(), 0, AppAliasDetailActivity_.class);
		EditText name = (EditText) editor.findViewById(R.id.txtAlias);
		assertEquals("maps", name.getText().toString());
		name.setText("atlas");
		Ui.menu(editor, R.id.optMenuSave);

		// The renamed alias is saved, and its launch_uri still parses back to the main screen
		// component.
		assertEquals("atlas", Ui.stored(AppAliasUris.getContentUri(context), "name"));
		assertEquals("com.zensadex.android.voicecontrolcommons.activity.main.MainActivity", Intent.parseUri(
				Ui.stored(AppAliasUris.getContentUri(context), "launch_uri"), Intent.URI_INTENT_SCHEME).getComponent().getClassName());

		editor = Ui.open(customize, tab.getListView(), 0, AppAliasDetailActivity_.class);
		Ui.delete(editor);
		Ui.tab(customize, 3, 0);
	}

	@Test
	public void aSecondAliasWithTheSameNameIsRefused() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 3, 0);
		create(customize, "maps");
		// " MAPS " matches "maps" once case and surrounding spaces are ignored.
		AppAliasDetailActivity_ second = create(customize, " MAPS ");

		// The refused editor stays open and shows the duplicate alias error as a toast.
		assertTrue(!second.isFinishing());
		assertEquals(context.getString(R.string.error_customize_alias_app_duplicated), ShadowToast.getTextOfLatestToast());
		Ui.tab(customize, 3, 1);
	}
}

/*
 * Robolectric tests for the contact aliases tab of the customize screen and for its alias editor.
 * addAlias saves an alias for the contact with id 7 through ContactAliasDetailActivity_, and
 * select long-presses a row of the tab to start its multi-select action mode. The tests then
 * delete that selection, share it and check what is written, or save an alias with no name.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.PhoneData;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactAliasesTabTest {

	/**
	 * Used to build the provider URIs and to read string resources; Robolectric supplies a fresh
	 * application for each test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Saves an alias under the given name for contact 7 and checks that the editor shows the
	 * contact's display name before returning the editor.
	 */
	private ContactAliasDetailActivity_ addAlias(CustomizeActivity customize, String name) {
		// the phone's contacts: Ann, whose lookup key is "key7"
		PhoneData.contacts().contact(7, "Ann", Phone.CONTENT_ITEM_TYPE, "5551234");
		// The picked contact arrives as the intent data, the Contacts content URI with "7"
		// appended, as a contact picker result would carry it.
		ContactAliasDetailActivity_ editor = Ui.alias(customize, ContactAliasDetailActivity_.class, name,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Ann", ((TextView) editor.findViewById(R.id.txtItem)).getText().toString());
		return editor;
	}

	/**
	 * The long-click listener is called directly with a null view, and the row id is read from the
	 * list so the listener gets the id a real long-press would pass.
	 */
	private static AliasListFragment select(CustomizeActivity customize, int rows, int position) throws Exception {
		AliasListFragment tab = (AliasListFragment) Ui.tab(customize, 2, rows);
		ListView list = tab.getListView();
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
		return tab;
	}

	@Test
	public void anAliasAddedInTheEditorIsDeletedByMultiSelect() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 2, 0);
		// The editor has to finish after saving, otherwise the alias was not accepted.
		assertTrue(addAlias(customize, "mum").isFinishing());
		assertEquals("key7", Ui.stored(AliasesContract.getAliasesUri(context), "contact_lookup_key"));

		AliasListFragment tab = select(customize, 1, 0);
		// The delete item is looked up in the action mode's own menu so the callback receives the
		// item a tap would send.
		tab.actionModeCallback.onActionItemClicked(tab.getActionMode(), tab.getActionMode().getMenu().findItem(R.id.optMenuDelete));
		Ui.confirm();

		Ui.tab(customize, 2, 0);
		// Once the deletion has gone through, the action mode must have ended so no stale
		// selection is left on the tab.
		assertEquals(null, tab.getActionMode());
	}

	@Test
	public void sharingASelectionWritesOnlyTheSelectedAliases() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 2, 0);
		addAlias(customize, "mum");
		addAlias(customize, "boss");

		AliasListFragment tab = select(customize, 2, 0);
		// Column 1 of the row's cursor is read as the alias name; the list order of the two
		// aliases is not assumed, so the test records which one is at position 0.
		String selected = ((Cursor) tab.getListView().getItemAtPosition(0)).getString(1);
		// The listener is invoked with null arguments, so the output depends only on the selection
		// held by the tab's callback.
		new ShareTargetListener((AliasActionModeCallback) tab.actionModeCallback).onShareTargetSelected(null, null);

		String shared = new String(Files.readAllBytes(BackupWriter.getBackupFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(shared, shared.contains("name=\"" + selected + "\""));
		// The alias that was not selected must be absent: selecting "boss" means "mum" may not
		// appear, and the other way round.
		assertFalse(shared, shared.contains(selected.equals("mum") ? "boss" : "mum"));
	}

	@Test
	public void aBlankNameAsksForTheAliasText() throws Exception {
		ContactAliasDetailActivity_ editor = Robolectric.setupActivity(ContactAliasDetailActivity_.class);
		Ui.menu(editor, R.id.optMenuSave);

		// A save with no alias text keeps the editor open and gives the reason in a toast.
		assertFalse(editor.isFinishing());
		assertEquals(context.getString(R.string.error_customize_alias_text_required), ShadowToast.getTextOfLatestToast());
	}
}

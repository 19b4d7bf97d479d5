package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity;
import com.zensadex.android.voicecontrolcommons.activity.customize.CustomizeActivity_;
import com.zensadex.android.voicecontrolcommons.activity.customize.Ui;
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

	/** The phone's contacts: one contact, Ann, whose lookup key is "ann-key". */
	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			Object[] row = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				row[i] = projection[i].equals(ContactsContract.Contacts.LOOKUP_KEY) ? "ann-key"
						: projection[i].equals(ContactsContract.Contacts.DISPLAY_NAME) ? "Ann" : null;
			}
			cursor.addRow(row);
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();

	private ContactAliasDetailActivity_ addAlias(CustomizeActivity customize, String name) {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Ui.menu(customize, R.id.optMenuAdd);
		ContactAliasDetailActivity_ editor = Ui.next(customize, ContactAliasDetailActivity_.class);
		((EditText) editor.findViewById(R.id.txtAlias)).setText(name);
		editor.findViewById(R.id.imgSearchItem).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		assertEquals("Ann", ((TextView) editor.findViewById(R.id.txtItem)).getText().toString());
		Ui.menu(editor, R.id.optMenuSave);
		return editor;
	}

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
		assertTrue(addAlias(customize, "mum").isFinishing());
		Cursor row = context.getContentResolver().query(AliasesContract.getAliasesUri(context), null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals("ann-key", row.getString(row.getColumnIndex("contact_lookup_key")));
		row.close();

		AliasListFragment tab = select(customize, 1, 0);
		tab.actionModeCallback.onActionItemClicked(tab.getActionMode(), tab.getActionMode().getMenu().findItem(R.id.optMenuDelete));
		Ui.confirm();

		Ui.tab(customize, 2, 0);
		assertEquals(null, tab.getActionMode());
	}

	@Test
	public void sharingASelectionWritesOnlyTheSelectedAliases() throws Exception {
		CustomizeActivity customize = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.tab(customize, 2, 0);
		addAlias(customize, "mum");
		addAlias(customize, "boss");

		AliasListFragment tab = select(customize, 2, 0);
		String selected = ((Cursor) tab.getListView().getItemAtPosition(0)).getString(1);
		new ShareTargetListener((AliasActionModeCallback) tab.actionModeCallback).onShareTargetSelected(null, null);

		String shared = new String(Files.readAllBytes(BackupWriter.getBackupFile().toPath()), StandardCharsets.UTF_8);
		assertTrue(shared, shared.contains("name=\"" + selected + "\""));
		assertFalse(shared, shared.contains(selected.equals("mum") ? "boss" : "mum"));
	}

	@Test
	public void aBlankNameAsksForTheAliasText() throws Exception {
		ContactAliasDetailActivity_ editor = Robolectric.setupActivity(ContactAliasDetailActivity_.class);
		Ui.menu(editor, R.id.optMenuSave);

		assertFalse(editor.isFinishing());
		assertEquals(context.getString(R.string.error_customize_alias_text_required), ShadowToast.getTextOfLatestToast());
	}
}

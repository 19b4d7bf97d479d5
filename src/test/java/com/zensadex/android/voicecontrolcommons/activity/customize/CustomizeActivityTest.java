/*
 * Robolectric tests of the customization screen, opened through CustomizeActivity_. Rows are put
 * into the content providers with Ui.store before the screen opens, then checked through a tab's
 * list, the backup and restore menu items and the import of a shared file. External storage is
 * mounted before each test.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.Ui;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomizeActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void contactAliasesTabShowsTheProvidersRowsThroughItsLoader() throws Exception {
		// Ui.store takes column and value pairs and inserts one row.
		Ui.store(AliasesContract.getAliasesUri(context), "name", "mum", "contact_lookup_key", "lookup-1");

		CustomizeActivity activity = Robolectric.setupActivity(CustomizeActivity_.class);
		// The tab's list is filled by its loader; each adapter item is a Cursor positioned on one
		// provider row.
		ListView list = Ui.tab(activity, 2, 1).getListView();

		assertEquals(1, list.getCount());
		Cursor row = (Cursor) list.getAdapter().getItem(0);
		assertEquals("mum", row.getString(row.getColumnIndex("name")));
		// A ListView creates no child views until it is measured and laid out, so a 480 by 800
		// layout is forced before getChildAt(0) is read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		assertEquals("mum", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
	}

	/**
	 * Counts every row behind the URI, closing the cursor before returning.
	 */
	private int count(Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void aBackupRestoresTheSameItems() throws Exception {
		Ui.store(AliasesContract.getAliasesUri(context), "name", "mum", "contact_lookup_key", "ann-key");
		Ui.store(AppAliasUris.getContentUri(context), "name", "maps", "launch_uri", "intent:#Intent;end");
		Ui.store(TextSubstitutionsContract.getContentUri(context), "name", "mom", "substitution", "mother");
		// The last path segment of the returned URI is the new command's id, which links the
		// phrase and the reply to it.
		String command = Ui.store(CommandsContract.getCommandsUri(context), "name", "greet", "type", "0").getLastPathSegment();
		Ui.store(PhrasesContract.getPhrasesUri(context), "command_id", command, "phrase", "hello there");
		Ui.store(RepliesContract.getRepliesUri(context), "command_id", command, "reply", "hi");
		CustomizeActivity activity = Robolectric.setupActivity(CustomizeActivity_.class);
		// The backup is taken first, then all six tables are emptied, so only the restore can
		// bring the rows back.
		Ui.menu(activity, R.id.optMenuBackup);
		Uri[] all = { AliasesContract.getAliasesUri(context), AppAliasUris.getContentUri(context),
				TextSubstitutionsContract.getContentUri(context), CommandsContract.getCommandsUri(context),
				PhrasesContract.getPhrasesUri(context), RepliesContract.getRepliesUri(context) };
		for (Uri uri : all) {
			context.getContentResolver().delete(uri, null, null);
		}

		Ui.menu(activity, R.id.optMenuRestore);
		// Restoring asks first; Ui.confirm answers that question.
		Ui.confirm();

		assertEquals(context.getString(R.string.message_customize_backup_restored), ShadowToast.getTextOfLatestToast());
		for (Uri uri : all) {
			// Each table must hold exactly one row again; the URI in the message names the table
			// that fails.
			assertEquals(uri.toString(), 1, count(uri));
		}
		Cursor reply = context.getContentResolver().query(RepliesContract.getRepliesUri(context), new String[] { "reply" }, null, null, null);
		reply.moveToFirst();
		assertEquals("hi", reply.getString(0));
		reply.close();
	}

	@Test
	public void aSharedFileOpenedWithTheScreenIsImported() throws Exception {
		File shared = new File(context.getCacheDir(), "shared.kxml");
		// A minimal customizations file holding a single text substitution.
		Files.write(shared.toPath(), ("<KLetsCustomizations version=\"1\"><TextSubstitutions>"
				+ "<TextSubstitution name=\"mom\" substitution=\"mother\" /></TextSubstitutions></KLetsCustomizations>")
				.getBytes(StandardCharsets.UTF_8));

		// Opening the screen with ACTION_VIEW on the file's URI starts the import; once confirmed,
		// the row exists and the screen finishes.
		CustomizeActivity activity = Robolectric.buildActivity(CustomizeActivity_.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(shared))).setup().get();
		Ui.confirm();

		assertEquals(1, count(TextSubstitutionsContract.getContentUri(context)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void restoreWithoutABackupSaysSoAndChangesNothing() throws Exception {
		Ui.store(TextSubstitutionsContract.getContentUri(context), "name", "mom", "substitution", "mother");
		CustomizeActivity activity = Robolectric.setupActivity(CustomizeActivity_.class);
		Ui.menu(activity, R.id.optMenuRestore);

		assertEquals(context.getString(R.string.error_customize_restore_backup_no_bakups), ShadowToast.getTextOfLatestToast());
		// The row stored beforehand is still the only one, as no backup was found to restore.
		assertEquals(1, count(TextSubstitutionsContract.getContentUri(context)));
	}
}

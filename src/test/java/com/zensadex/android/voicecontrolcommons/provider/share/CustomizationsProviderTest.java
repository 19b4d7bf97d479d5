/*
 * Writes a backup file, then queries the customizations share provider with a null projection, as
 * a receiving app may. It checks that the cursor still describes the shared file by its
 * OpenableColumns display name and size.
 */
package com.zensadex.android.voicecontrolcommons.provider.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomizationsProviderTest {

	@Test
	public void theSharedFileIsDescribedToAReceiverThatAsksForNoColumns() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The file must exist before the query, because the size column is compared with its
		// length on disk.
		new BackupWriter(context).writeBackup(BackupWriter.getBackupFile());
		Uri shared = CustomizationsProvider.getContentUri(context);

		// A null projection names no columns, yet DISPLAY_NAME and SIZE must still be present.
		Cursor cursor = context.getContentResolver().query(shared, null, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals("KLets_Customizations.kxml", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertEquals(BackupWriter.getBackupFile().length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
		cursor.close();
	}
}

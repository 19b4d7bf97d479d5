/*
 * Runs one alias row through insert, update, query and delete on the contact aliases provider via
 * the content resolver. Each step relies on the one before: the URI returned by insert addresses
 * the update and the delete. The query after the update must see the new name with the lookup key
 * unchanged.
 */
package com.zensadex.android.voicecontrolcommons.provider.contactaliases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactAliasesProviderTest {

	@Test
	public void aliasIsInsertedQueriedUpdatedAndDeletedThroughTheResolver() {
		android.content.Context context = RuntimeEnvironment.getApplication();
		ContentResolver resolver = context.getContentResolver();
		Uri aliases = AliasesContract.getAliasesUri(context);

		ContentValues values = new ContentValues();
		values.put("name", "mum");
		values.put("contact_lookup_key", "lookup-1");
		// insert returns the row's own URI, whose last segment is the new id that parseId reads.
		Uri row = resolver.insert(aliases, values);
		long id = ContentUris.parseId(row);
		assertTrue(id > 0);

		values.put("name", "mother");
		// Updating through the row URI with no selection changes exactly that one row.
		assertEquals(1, resolver.update(row, values, null, null));

		Cursor cursor = resolver.query(aliases, new String[] { "name", "contact_lookup_key" }, null, null, null);
		try {
			assertEquals(1, cursor.getCount());
			cursor.moveToFirst();
			assertEquals("mother", cursor.getString(0));
			assertEquals("lookup-1", cursor.getString(1));
		} finally {
			cursor.close();
		}

		assertEquals(1, resolver.delete(row, null, null));
		// Expects zero rows, which holds only if the table had no other rows before this test.
		Cursor empty = resolver.query(aliases, null, null, null, null);
		assertEquals(0, empty.getCount());
		empty.close();
	}
}

package com.zensadex.android.voicecontrolcommons.provider.appaliases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppAliasesProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	@Test
	public void aliasesAreStoredUpdatedAndDeletedByRow() {
		Uri aliases = AppAliasUris.getContentUri(context);
		ContentValues values = new ContentValues();
		values.put("name", "maps");
		values.put("launch_uri", "intent:#Intent;component=a/.B;end");
		Uri maps = resolver.insert(aliases, values);
		values.put("name", "mail");
		Uri mail = resolver.insert(aliases, values);

		values.put("name", "atlas");
		assertEquals(1, resolver.update(maps, values, null, null));
		assertEquals(1, resolver.delete(mail, null, null));

		Cursor cursor = resolver.query(aliases, new String[] { "_id", "name", "launch_uri" }, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(ContentUris.parseId(maps), cursor.getLong(0));
		assertEquals("atlas", cursor.getString(1));
		assertEquals("intent:#Intent;component=a/.B;end", cursor.getString(2));
		cursor.close();
	}

	@Test
	public void anUnknownUriIsRefused() {
		try {
			resolver.query(Uri.withAppendedPath(AppAliasUris.getContentUri(context), "x/y"), null, null, null, null);
			fail("queried an unknown uri");
		} catch (IllegalArgumentException expected) {
		}
	}
}

package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's own data for a test (contacts, call log, SMS, calendar, media): a content provider for
 * one authority on an in-memory database. The longest start of the path that names a table (its
 * segments joined by '_') is the table; a segment after it selects the rows whose first column
 * equals it (content://com.android.contacts/phone_lookup/555). A provider of one table serves it at
 * the bare authority too.
 */
public class PhoneData extends ContentProvider {

	final SQLiteDatabase db = SQLiteDatabase.create(null);
	final Set<String> tables = new HashSet<String>();

	/** Registers the provider; each table is given as "name (column, ...)". */
	public static PhoneData register(String authority, String... tables) {
		PhoneData data = Robolectric.setupContentProvider(PhoneData.class, authority);
		for (String table : tables) {
			data.db.execSQL("create table " + table);
			data.tables.add(table.substring(0, table.indexOf(' ')));
		}
		return data;
	}

	/** Adds a row: column, value, column, value... */
	public PhoneData row(String table, Object... values) {
		ContentValues row = new ContentValues();
		for (int i = 0; i < values.length; i += 2) {
			row.put((String) values[i], values[i + 1] == null ? null : values[i + 1].toString());
		}
		db.insertOrThrow(table, null, row);
		return this;
	}

	Cursor rows(String table) {
		return db.query(table, null, null, null, null, null, null);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		String[] table = table(uri);
		if (table == null) {
			return null;
		}
		if (table[1] != null) {
			selection = db.query(table[0], null, null, null, null, null, null, "0").getColumnName(0) + " = ?";
			args = new String[] { table[1] };
		}
		return db.query(table[0], projection, selection, args, null, null, sortOrder);
	}

	/** The table and the key value that the Uri names, or null when it names no table. */
	String[] table(Uri uri) {
		List<String> path = uri.getPathSegments();
		if (path.isEmpty() && tables.size() == 1) {
			return new String[] { tables.iterator().next(), null };
		}
		for (int n = path.size(); n > 0; n--) {
			String table = TextUtils.join("_", path.subList(0, n));
			if (tables.contains(table)) {
				return new String[] { table, n < path.size() ? path.get(n) : null };
			}
		}
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri)[0], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri)[0], values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri)[0], selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

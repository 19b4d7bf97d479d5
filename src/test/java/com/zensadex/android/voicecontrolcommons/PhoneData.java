package com.zensadex.android.voicecontrolcommons;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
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
 * the bare authority too. The phone's usual stores are set up below.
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

	public Cursor rows(String table) {
		return db.query(table, null, null, null, null, null, null);
	}

	/** The phone's contacts: their data rows, the lookup by number, and each contact by id and by lookup key. */
	public static PhoneData contacts() {
		return register(ContactsContract.AUTHORITY, "data (_id integer primary key, contact_id integer, lookup,"
				+ " mimetype, display_name, data1, data2 integer, data3, data5, raw_contact_id integer,"
				+ " name_raw_contact_id integer, has_phone_number integer, in_visible_group integer)",
				"phone_lookup (number, display_name)", "contacts (_id, lookup, display_name, data15)",
				"contacts_lookup (lookup, _id, display_name)");
	}

	/** A contact "key" + id with its name (given and family) and one data row of the given kind (a number, a mail...). */
	public PhoneData contact(int id, String name, String mimeType, String data) {
		String[] names = name.split(" ", 2);
		row("data", "contact_id", id, "lookup", "key" + id, "mimetype", StructuredName.CONTENT_ITEM_TYPE, "display_name", name,
				"data1", name, "data2", names[0], "data3", names.length > 1 ? names[1] : null, "raw_contact_id", id,
				"name_raw_contact_id", id, "has_phone_number", 1);
		row("data", "contact_id", id, "lookup", "key" + id, "mimetype", mimeType, "display_name", name, "data1", data,
				"data2", 2, "raw_contact_id", id, "name_raw_contact_id", id, "has_phone_number", 1);
		row("phone_lookup", "number", data, "display_name", name);
		row("contacts", "_id", id, "lookup", "key" + id, "display_name", name);
		return row("contacts_lookup", "lookup", "key" + id, "_id", id, "display_name", name);
	}

	/** The phone's SMS: the inbox, and the sent and failed boxes that the app files into. */
	public static PhoneData sms() {
		return register("sms", "inbox (_id integer primary key, address, body, date integer, read integer, seen integer)",
				"sent (_id integer primary key, address, body, date integer)",
				"failed (_id integer primary key, address, body, date integer)");
	}

	/** The phone's call log. */
	public static PhoneData callLog() {
		return register(CallLog.AUTHORITY, "calls (_id integer primary key, number, type integer, date integer, new integer)");
	}

	/** The phone's calendars, with their events and reminders. */
	public static PhoneData calendar() {
		return register("com.android.calendar", "calendars (_id integer primary key, name, calendar_displayName,"
				+ " calendar_access_level integer)", "events (_id integer primary key, calendar_id, title, hasAlarm,"
				+ " eventTimezone, allDay, dtstart integer, dtend integer)", "reminders (_id integer primary key, event_id,"
				+ " method, minutes)");
	}

	/** The phone's music: one song, Yesterday from Help by The Beatles. */
	public static PhoneData music() {
		return register("media", "external_audio_media (_id integer primary key, title, album, artist, album_id,"
				+ " artist_id, is_music integer)").row("external_audio_media", "_id", 7, "title", "Yesterday", "album",
				"Help", "artist", "The Beatles", "album_id", 1, "artist_id", 1, "is_music", 1);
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

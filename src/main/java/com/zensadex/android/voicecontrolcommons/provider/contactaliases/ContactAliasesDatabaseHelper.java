/*
 * Creates and upgrades the SQLite file behind the alias provider, which holds one alias table
 * keyed by _id with a name and a contacts lookup key. SQLiteOpenHelper calls onCreate or onUpgrade
 * the first time the provider asks for a readable or writable database, depending on the stored
 * version. The upgrade from version 1 runs in one transaction. It reads each stored contact id,
 * asks the system contacts provider for that contact's lookup key through the kept Context, and
 * then either stores the key or removes the alias.
 */
package com.zensadex.android.voicecontrolcommons.provider.contactaliases;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;

final class ContactAliasesDatabaseHelper extends SQLiteOpenHelper {

	private static final String databaseName = "contactaliases.db";
	private static final int databaseVersion = 2;
	/**
	 * Kept so onUpgrade can reach the content resolver and query contacts.
	 */
	private Context context;

	ContactAliasesDatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
		this.context = context;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{				
		db.execSQL("CREATE TABLE alias ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "contact_lookup_key TEXT"
				+ ");");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a target version of 1 rebuilds the table from scratch; an upgrade from 1 to 2 skips
		// this branch.
		if (newVersion == 1) {
			db.execSQL("DROP TABLE IF EXISTS alias");
			this.onCreate(db);
		}
		if (oldVersion <= 1) {
			db.beginTransaction();
			try
			{
				// Adding the contact_lookup_key column to existing aliases table
				db.execSQL("ALTER TABLE alias ADD COLUMN contact_lookup_key TEXT");

				String[] columns = new String[] { "contact_id" };
				Cursor c = db.query("alias", columns, null, null, null, null, null);
				try {
					while (c.moveToNext()) {
						int contact_id = c.getInt(0);
						String lookupKey = null;
						Cursor lookup = this.context.getContentResolver()
								.query(
										ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact_id), 
										new String[] {
											ContactsContract.Contacts.LOOKUP_KEY 
										}, 
										null, null, null
								);
						try {
							if (lookup.moveToNext()) {
								lookupKey = lookup.getString(0);
							}
						} finally {
							lookup.close();
						}
						// When a contact no longer resolves, the lookup cursor is empty and
						// lookupKey stays null, so that alias row is deleted rather than updated.
						if (lookupKey != null) {
							String sql = " update alias    set contact_lookup_key = ?  where contact_id = ?";
							db.execSQL(sql, new Object[]{ lookupKey, Long.valueOf(contact_id) });
						} else {
							String sql = " delete from alias  where contact_id = ?";
							db.execSQL(sql, new Object[]{ Long.valueOf(contact_id) });
						}
					}
				} finally {
					c.close();
				}
				db.setTransactionSuccessful();
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
}

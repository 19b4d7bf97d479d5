/*
 * Opens appaliases.db at version 1 and creates its single alias table, holding a name and a launch
 * URI per row, for the alias provider.
 */
package com.zensadex.android.voicecontrolcommons.provider.appaliases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class AppAliasesDatabaseHelper extends SQLiteOpenHelper {

	private static final String databaseName = "appaliases.db";
	private static final int databaseVersion = 1;

	AppAliasesDatabaseHelper(Context context) {
		super(context, databaseName, null, databaseVersion);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// As INTEGER PRIMARY KEY, _id is SQLite's rowid, so an insert without one gets the next
		// id.
		db.execSQL("CREATE TABLE alias (_id INTEGER PRIMARY KEY, name TEXT, launch_uri TEXT);");
	}

	/**
	 * No upgrade steps exist; the table stays as created under version 1.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

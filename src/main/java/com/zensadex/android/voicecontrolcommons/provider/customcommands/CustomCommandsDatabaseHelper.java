/*
 * Creates the custom commands SQLite file with four tables: command, and variables, phrase and
 * reply, each of which points at a command through command_id. An upgrade from version 1 adds the
 * disambiguate column to variables.
 */
package com.zensadex.android.voicecontrolcommons.provider.customcommands;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class CustomCommandsDatabaseHelper extends SQLiteOpenHelper {

	CustomCommandsDatabaseHelper(Context context) {
		super(context, "customcummands.db", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{				
		db.execSQL("CREATE TABLE command ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "name TEXT,"
				+ "type INTEGER,"
				+ "task_name TEXT"
				+ ");");

		db.execSQL("CREATE TABLE variables ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "command_id INTEGER,"
				+ "name TEXT,"
				+ "mandatory INTEGER,"
				+ "disambiguate INTEGER,"
				+ "query TEXT,"
				+ "type TEXT"
				+ ");");

		db.execSQL("CREATE TABLE phrase ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "command_id INTEGER,"
				+ "phrase TEXT"
				+ ");");

		db.execSQL("CREATE TABLE reply ("
				+ "_id INTEGER PRIMARY KEY,"
				+ "command_id INTEGER,"
				+ "reply TEXT"
				+ ");");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Only files at version 1 lack disambiguate, and their existing rows get 0. Files created
		// fresh at version 2 already have the column from onCreate.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE variables" + 
					" ADD COLUMN disambiguate INTEGER DEFAULT 0;");
		}
	}
}

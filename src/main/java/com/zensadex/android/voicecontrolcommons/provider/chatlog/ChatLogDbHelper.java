/*
 * Opens chatlog.db at version 1 and creates the log table of the chat log provider, with a source,
 * text and time per line. A version change discards the table and starts it over.
 */
package com.zensadex.android.voicecontrolcommons.provider.chatlog;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ChatLogDbHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String NAME = "chatlog.db";

    ChatLogDbHelper(final Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public final void onCreate(final SQLiteDatabase db) {
        // log_source and log_time are stored as integers and _id is the rowid, assigned on insert
        // when not given.
        db.execSQL("CREATE TABLE log (_id INTEGER PRIMARY KEY,log_source INTEGER,log_text TEXT,log_time INTEGER);");
    }

    @Override
    public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // An upgrade drops the table with all its rows and recreates it empty, so the log does not
        // survive a version change.
        db.execSQL("DROP TABLE IF EXISTS log");
        onCreate(db);
    }

}

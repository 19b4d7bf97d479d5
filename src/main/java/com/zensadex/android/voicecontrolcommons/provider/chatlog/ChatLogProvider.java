/*
 * Serves one SQLite table, "log", through one Uri: the authority from a string resource plus the
 * path "log". Every call first passes checkUri against the matcher that onCreate builds. Query
 * orders rows by log_time, then _id, when no order is given, and it registers the cursor on the
 * Uri. Insert and delete notify that Uri, so open cursors reload. Update always throws.
 */
package com.zensadex.android.voicecontrolcommons.provider.chatlog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zensadex.android.voicecontrol.R;

/**
 * Holds the lines of the chat log. The session inserts them, the chat lists read them oldest first
 * and the settings clear them all.
 */
public class ChatLogProvider extends ContentProvider {

    /**
     * Static, but filled only in onCreate; checkUri reads it, so it is null until the provider is
     * created.
     */
    private static UriMatcher uriMatcher;

    private ChatLogDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Only the bare "log" path matches, as code 1, so the Uri with a row id that insert
        // returns fails checkUri in every method.
        uriMatcher.addURI(getContext().getString(R.string.chat_log_provider_authorities), "log", 1);
        dbHelper = new ChatLogDbHelper(getContext());
        return true;
    }

    private static void checkUri(final Uri uri) {
        // Any other path gives NO_MATCH (-1) and is rejected.
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        checkUri(uri);
        // Oldest first: the chat lists stack from the bottom.
        final String orderBy = TextUtils.isEmpty(sortOrder) ? "log_time ASC, _id ASC" : sortOrder;
        // The selection and its arguments pass through unchanged; a null selection returns every
        // row.
        final Cursor cursor = dbHelper.getReadableDatabase().query("log", projection, selection,
                selectionArgs, null, null, orderBy);
        // Without this, the notifyChange calls in insert and delete would not make open cursors
        // reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        checkUri(uri);
        return "vnd.android.cursor.dir/vnd.voicecontrol.chat_log";
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        checkUri(uri);
        final long rowId = dbHelper.getWritableDatabase().insert("log", null, values);
        // SQLiteDatabase.insert returns -1 when the row cannot be added.
        if (rowId <= 0) {
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Reached only after a successful insert.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, rowId);
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        checkUri(uri);
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // A null selection deletes every row. Observers are notified even when no row was removed.
        final int affectedRows = db.delete("log", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException("The chat log is not edited");
    }

}

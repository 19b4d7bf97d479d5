/*
 * Serves the text-substitution table through a content provider over two URI shapes: the
 * collection path "texts" and "texts/<id>" for a single row. onCreate registers both patterns with
 * the UriMatcher and creates the database helper, so it must run before any other method. Each
 * CRUD method matches the URI first and throws IllegalArgumentException on anything else.
 * Single-row URIs put an _ID condition ahead of the caller's selection, and writes call
 * notifyChange so cursors returned by query learn about them.
 */
package com.zensadex.android.voicecontrolcommons.provider.textsubstitutions;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zensadex.android.voicecontrol.R;

public class TextSubstitutionsProvider extends ContentProvider {

    /**
     * Static, so it is shared by all instances and rebuilt on every onCreate; code 1 means the
     * collection, code 2 a single row.
     */
    private static UriMatcher uriMatcher;

    private TextSubstitutionsDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        final String providerAuthorities = getContext()
                .getString(R.string.text_substitutions_provider_authorities);
        // NO_MATCH is what unregistered URIs match to, which sends them to the default branches
        // that throw.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(providerAuthorities, "texts", 1);
        uriMatcher.addURI(providerAuthorities, "texts/#", 2);
        dbHelper = new TextSubstitutionsDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] selectProjection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
        case 1:
            queryBuilder.setTables("text");
            break;
        case 2:
            queryBuilder.setTables("text");
            // For "texts/7" path segment 1 is "7", giving the fragment _id=7, which the builder
            // combines with the caller's selection.
            queryBuilder.appendWhere(TextSubstitutionsContract._ID + "="
                    + uri.getPathSegments().get(1));
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Without a sort order, rows come back ordered by name descending.
        String orderBy = (TextUtils.isEmpty(sortOrder)) ? "name DESC"
                : sortOrder;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = queryBuilder.query(db, selectProjection, selection, selectionArgs, null,
                null, orderBy);
        // Ties the cursor to this URI so it is notified when notifyChange is later called for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (uriMatcher.match(uri)) {
        case 1:
            return "vnd.android.cursor.dir/vnd.voicecontrol.text_substitution";
        case 2:
            return "vnd.android.cursor.item/vnd.voicecontrol.text_substitution";
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues initialValues) {
        Uri returnUri = null;
        // Only the collection URI accepts inserts; the values are copied, and a null argument
        // becomes an empty row.
        if (uriMatcher.match(uri) == 1) {
            ContentValues values = initialValues != null ? new ContentValues(initialValues)
                    : new ContentValues();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // insert returns -1 on failure; a positive id becomes the row URI, e.g. id 12 gives
            // the collection URI plus "/12", which is announced to observers and returned.
            long rowId = db.insert("text", null, values);
            if (rowId > 0) {
                Uri textSubstitutionUri = ContentUris.withAppendedId(
                        TextSubstitutionsContract.getContentUri(getContext()), rowId);
                getContext().getContentResolver().notifyChange(textSubstitutionUri, null);
                returnUri = textSubstitutionUri;
            } else {
                throw new SQLException("Failed to insert row into " + uri);
            }
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return returnUri;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String rowId;
        switch (uriMatcher.match(uri)) {
        case 1:
            // A null row id marks a collection-wide delete that uses only the caller's selection.
            rowId = null;
            break;
        case 2:
            rowId = uri.getPathSegments().get(1);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int affectedRows;
        if (rowId == null) {
            affectedRows = db.delete("text", selection, selectionArgs);
        } else {
            // For "texts/5" with selection "name=?" the clause becomes _id=5 AND (name=?);
            // selectionArgs still bind only the caller's placeholders.
            affectedRows = db.delete("text", TextSubstitutionsContract._ID
                    + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        }
        // Observers are notified on the requested URI even when no rows were affected.
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String rowId;
        switch (uriMatcher.match(uri)) {
        case 1:
            rowId = null;
            break;
        case 2:
            rowId = uri.getPathSegments().get(1);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int affectedRows;
        // Same row-id handling as delete: a collection URI updates by the caller's selection
        // alone, a row URI prefixes the _id condition.
        if (rowId == null) {
            affectedRows = db.update("text", values, selection,
                    selectionArgs);
        } else {
            affectedRows = db.update("text", values, TextSubstitutionsContract._ID
                    + "=" + rowId + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""),
                    selectionArgs);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return affectedRows;
    }

}

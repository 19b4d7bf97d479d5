/*
 * Serves the alias table as a content provider. onCreate registers two URI patterns under the
 * authority from resources, one for the whole list and one for a single row by id, and sets up the
 * database helper. query, getType, insert, delete and update each dispatch on that match;
 * single-row URIs add an _id condition to the caller's selection. Every change notifies the
 * content resolver, and query cursors register for those notices.
 */
package com.zensadex.android.voicecontrolcommons.provider.appaliases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.zensadex.android.voicecontrol.R;

public class AppAliasesProvider extends ContentProvider {

	/**
	 * Static, so it is shared by all instances and rebuilt by each onCreate.
	 */
	private static UriMatcher uriMatcher;

	/**
	 * Match code for the whole alias list.
	 */
	private static final int aliasesUri = 1;
	/**
	 * Match code for one alias addressed by id.
	 */
	private static final int aliasUri = 2;

	private AppAliasesDatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Both patterns use the same resource authority that AppAliasUris builds its URI from.
		uriMatcher.addURI(getContext().getString(R.string.app_aliases_provider_authorities), "aliases", aliasesUri);
		// The # wildcard matches only a numeric segment, so a URI with a non-numeric id falls to
		// the unknown case.
		uriMatcher.addURI(getContext().getString(R.string.app_aliases_provider_authorities), "aliases/#", aliasUri);

		// The database is opened only on the first getReadableDatabase or getWritableDatabase
		// call.
		this.databaseHelper = new AppAliasesDatabaseHelper(getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri,
			String[] projection,
			String selection,
			String[] selectionArgs,
			String sortOrder) {
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		String orderBy;

		switch (uriMatcher.match(uri)) {
		case aliasesUri:
			queryBuilder.setTables("alias");
			// Rows come sorted by name descending unless the caller passes a non-empty sortOrder.
			orderBy = "name DESC";
			break;
		case aliasUri:
			queryBuilder.setTables("alias");
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
			orderBy = "name DESC";
			break;
		default:
			// Any other URI, including one of another authority, is rejected with
			// IllegalArgumentException.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder))
		{
			orderBy = sortOrder;
		}

		SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy);
		// Registering the URI lets observers of the cursor learn of later notifyChange calls for
		// it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case aliasesUri:
			// Directory and item MIME types follow the two URI patterns.
			return "vnd.android.cursor.dir/vnd.voicecontrol.app_alias";
		case aliasUri:
			return "vnd.android.cursor.item/vnd.voicecontrol.app_alias";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		String tableName;
		switch (uriMatcher.match(uri)) {
		// Rows can be inserted only through the list URI; an id URI is rejected.
		case aliasesUri:
			tableName = "alias";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		if (contentValues != null) {
			// A copy is inserted, so the caller's values are not changed; null becomes an empty
			// set.
			values = new ContentValues(contentValues); 
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		// insert returns -1 when it fails.
		long id = database.insert(tableName, null, values);

		if (id > 0) {
			// The new row's URI is the list URI plus the id, e.g. id 5 gives .../aliases/5, and
			// observers of that URI are notified.
			Uri noteUri = ContentUris.withAppendedId(AppAliasUris.getContentUri(getContext()), id);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		// A failed insert throws instead of returning null.
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		String tableName;
		String id;
		switch (uriMatcher.match(uri)) {
		case aliasesUri:
			tableName = "alias";
			id = null;
			break;
		case aliasUri:
			tableName = "alias";
			id = uri.getPathSegments().get(1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int count;
		if (id == null) {
			// On the list URI the caller's selection is used as is, so a null selection deletes
			// every row.
			count = database.delete(tableName, selection, selectionArgs);
		} else {
			// On an id URI only that row is deleted, further narrowed by any caller selection.
			count = database.delete(tableName,
					DatabaseUtils.concatenateWhere(selection, "_id=?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id }));
		}

		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		String tableName;
		String id;
		switch (uriMatcher.match(uri)) {
		case aliasesUri:
			tableName = "alias";
			id = null;
			break;
		case aliasUri:
			tableName = "alias";
			id = uri.getPathSegments().get(1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int count;
		if (id == null) {
			// On the list URI the caller's selection is used as is, so a null selection updates
			// every row.
			count = database.update(tableName, values, selection, selectionArgs);
		} else {
			count = database.update(tableName, values,
					DatabaseUtils.concatenateWhere(selection, "_id=?"),
					DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { id }));
		}

		// Observers are notified even when no row was updated.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}

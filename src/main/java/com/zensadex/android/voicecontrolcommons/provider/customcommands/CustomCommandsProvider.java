/*
 * Serves four tables (command, phrase, reply and variables) through one content provider, each
 * reachable as a collection URI and as a row URI with a numeric id. Every operation maps the URI
 * to one of eight codes, then to a table name and an optional id from the second path segment. The
 * caller's selection is passed through, ANDed with _id when an id is present. Query cursors are
 * registered for change notices, and every write calls notifyChange. onCreate sets up the matcher
 * and helper and must run before any other call.
 */
package com.zensadex.android.voicecontrolcommons.provider.customcommands;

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

public class CustomCommandsProvider extends ContentProvider {

	/**
	 * Static and rebuilt on each onCreate, so all instances share the latest matcher.
	 */
	private static UriMatcher uriMatcher;

	/**
	 * Each odd code names a collection URI, and the even code after it names the matching row URI.
	 */
	private static final int commandsUri = 1;
	private static final int commandUri = 2;
	private static final int phrasesUri = 3;
	private static final int phraseUri = 4;
	private static final int repliesUri = 5;
	private static final int replyUri = 6;
	private static final int variablesUri = 7;
	private static final int variableUri = 8;

	private CustomCommandsDatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {

		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// Every path is registered under the same authority resource. The # wildcard admits only
		// digits, which keeps the id later concatenated into SQL numeric.
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "commands", commandsUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "commands/#", commandUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "phrases", phrasesUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "phrases/#", phraseUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "replies", repliesUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "replies/#", replyUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "variables", variablesUri);
		uriMatcher.addURI(getContext().getString(R.string.custom_commands_provider_authorities), "variables/#", variableUri);

		// Opening is deferred; the helper creates or upgrades the file on the first get call.
		this.databaseHelper = new CustomCommandsDatabaseHelper(this.getContext());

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
		case commandsUri:
			orderBy = "name DESC";
			queryBuilder.setTables("command");
			break;
		case commandUri:
			queryBuilder.setTables("command");
			queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			orderBy = "name DESC";
			break;
		case phrasesUri:
			orderBy = "phrase DESC";
			queryBuilder.setTables("phrase");
			break;
		case phraseUri:
			queryBuilder.setTables("phrase");
			queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			orderBy = "phrase DESC";
			break;
		case repliesUri:
			orderBy = "reply DESC";
			queryBuilder.setTables("reply");
			break;
		case replyUri:
			queryBuilder.setTables("reply");
			queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			orderBy = "reply DESC";
			break;
		case variablesUri:
			orderBy = "name DESC";
			queryBuilder.setTables("variables");
			break;
		case variableUri:
			queryBuilder.setTables("variables");
			queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
			orderBy = "name DESC";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A non-empty caller sort order overrides the default.
		if (!TextUtils.isEmpty(sortOrder))
		{
			orderBy = sortOrder;
		}

		SQLiteDatabase database = this.databaseHelper.getReadableDatabase();
		Cursor cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, orderBy);
		// Ties the cursor to this URI so that notifyChange calls on it reach the cursor's
		// observers.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Collection URIs map to a cursor.dir MIME type and row URIs to cursor.item, with one
		// subtype per table.
		switch (uriMatcher.match(uri)) {
		case commandsUri:
			return "vnd.android.cursor.dir/vnd.voicecontrol.commands";
		case commandUri:
			return "vnd.android.cursor.item/vnd.voicecontrol.commands";
		case phrasesUri:
			return "vnd.android.cursor.dir/vnd.voicecontrol.phrases";
		case phraseUri:
			return "vnd.android.cursor.item/vnd.voicecontrol.phrases";
		case repliesUri:
			return "vnd.android.cursor.dir/vnd.voicecontrol.replies";
		case replyUri:
			return "vnd.android.cursor.item/vnd.voicecontrol.replies";
		case variablesUri:
			return "vnd.android.cursor.dir/vnd.voicecontrol.variables";
		case variableUri:
			return "vnd.android.cursor.item/vnd.voicecontrol.variables";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		String tableName;
		// Only the four collection URIs accept inserts; a row URI falls to the default and throws.
		switch (uriMatcher.match(uri)) {
		case commandsUri:
			tableName = "command";
			break;
		case phrasesUri:
			tableName = "phrase";
			break;
		case repliesUri:
			tableName = "reply";
			break;
		case variablesUri:
			tableName = "variables";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		ContentValues values;
		// The caller's values are copied into a new object, and a null argument becomes an empty
		// one.
		if (contentValues != null) {
			values = new ContentValues(contentValues); 
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		// insert returns -1 on failure, so any id not above zero ends in the SQLException below.
		long id = database.insert(tableName, null, values);

		if (id > 0) {
			// Unlike the alias provider, the row URI is the incoming collection URI with the id
			// appended; for example, .../replies with id 12 gives .../replies/12.
			Uri noteUri = ContentUris.withAppendedId(uri, id);
			getContext().getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		String tableName;
		String id;
		// Collection codes leave id null so the caller's selection is used alone, while row codes
		// take the id from the path.
		switch (uriMatcher.match(uri)) {
		case commandsUri:
			tableName = "command";
			id = null;
			break;
		case commandUri:
			tableName = "command";
			id = uri.getPathSegments().get(1);
			break;
		case phrasesUri:
			tableName = "phrase";
			id = null;
			break;
		case phraseUri:
			tableName = "phrase";
			id = uri.getPathSegments().get(1);
			break;
		case repliesUri:
			tableName = "reply";
			id = null;
			break;
		case replyUri:
			tableName = "reply";
			id = uri.getPathSegments().get(1);
			break;
		case variablesUri:
			tableName = "variables";
			id = null;
			break;
		case variableUri:
			tableName = "variables";
			id = uri.getPathSegments().get(1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int count;
		if (id == null) {
			count = database.delete(tableName, selection, selectionArgs);
		} else {
			// For id 3 and selection command_id=?, the clause is _id=3 AND (command_id=?), and
			// selectionArgs still bind to the caller's placeholders.
			count = database.delete(tableName,
					"_id=" + id + 
					(!TextUtils.isEmpty(selection) ? " AND (" +  selection + ')' : ""),
					selectionArgs);
		}

		// Fires for the request URI whatever the count, including zero.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase database = this.databaseHelper.getWritableDatabase();

		String tableName;
		String id;
		// Uses the same URI-to-table mapping as delete; a row URI narrows the update to that _id.
		switch (uriMatcher.match(uri)) {
		case commandsUri:
			tableName = "command";
			id = null;
			break;
		case commandUri:
			tableName = "command";
			id = uri.getPathSegments().get(1);
			break;
		case phrasesUri:
			tableName = "phrase";
			id = null;
			break;
		case phraseUri:
			tableName = "phrase";
			id = uri.getPathSegments().get(1);
			break;
		case repliesUri:
			tableName = "reply";
			id = null;
			break;
		case replyUri:
			tableName = "reply";
			id = uri.getPathSegments().get(1);
			break;
		case variablesUri:
			tableName = "variables";
			id = null;
			break;
		case variableUri:
			tableName = "variables";
			id = uri.getPathSegments().get(1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		int count;
		if (id == null) {
			count = database.update(tableName, values, selection, selectionArgs);
		} else {
			// The caller's selection is wrapped in parentheses so an OR inside it cannot widen the
			// match beyond this _id.
			count = database.update(tableName, values, "_id=" + id + 
					(!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), 
					selectionArgs);
		}

		// Notifies after the write so registered query cursors can reload.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}

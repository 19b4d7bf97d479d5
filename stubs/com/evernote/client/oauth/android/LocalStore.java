package com.evernote.client.oauth.android;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;

import java.util.UUID;

/**
 * Part of the Evernote SDK stand-in (see {@link EvernoteSession}): the local accounts and notes, in
 * the database evernote.db (tables users: _id, username; notes: _id, user_id, title, content,
 * created), and the signed-in session, in the preferences file evernote.preferences.
 */
public final class LocalStore extends SQLiteOpenHelper {

	public static final String DATABASE = "evernote.db";
	static final String PREFERENCES = "evernote.preferences";
	static final String KEY_AUTH_TOKEN = "evernote.mAuthToken";
	static final String KEY_USER_ID = "evernote.userId";

	private static LocalStore instance;

	private LocalStore(Context context) {
		super(context.getApplicationContext(), DATABASE, null, 1);
	}

	public static synchronized SQLiteDatabase open(Context context) {
		if (instance == null) {
			instance = new LocalStore(context);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT NOT NULL UNIQUE)");
		db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER NOT NULL,"
				+ " title TEXT, content TEXT, created INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static SharedPreferences session(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	static String getAuthToken(Context context) {
		return session(context).getString(KEY_AUTH_TOKEN, null);
	}

	/** Signs the named local account in (made on first use) with a new token. */
	static void signIn(Context context, String username) {
		SQLiteDatabase db = open(context);
		long userId;
		Cursor c = db.query("users", new String[] { "_id" }, "username = ?", new String[] { username }, null, null, null);
		try {
			if (c.moveToFirst()) {
				userId = c.getLong(0);
			} else {
				ContentValues values = new ContentValues();
				values.put("username", username);
				userId = db.insertOrThrow("users", null, values);
			}
		} finally {
			c.close();
		}
		session(context).edit()
				.putString(KEY_AUTH_TOKEN, UUID.randomUUID().toString())
				.putLong(KEY_USER_ID, userId)
				.commit();
	}

	static void signOut(Context context) {
		session(context).edit().remove(KEY_AUTH_TOKEN).remove(KEY_USER_ID).commit();
	}

	/** The account that the token signs in; a token that is no longer the session's has expired. */
	public static long getUserId(Context context, String authToken) throws EDAMUserException {
		SharedPreferences session = session(context);
		if (authToken == null || !authToken.equals(session.getString(KEY_AUTH_TOKEN, null))) {
			throw new EDAMUserException(EDAMErrorCode.AUTH_EXPIRED);
		}
		return session.getLong(KEY_USER_ID, -1);
	}
}

package com.evernote.b.d;

import android.content.Context;
import android.database.Cursor;

import com.evernote.b.a.d;
import com.evernote.b.c.User;
import com.evernote.client.oauth.android.LocalStore;

/**
 * Part of the Evernote SDK stand-in (see com.evernote.client.oauth.android.g): the user store
 * (UserStore.Client), which tells the signed-in account.
 */
public class UserStore {

	private final Context context;

	public UserStore(Context context) {
		this.context = context;
	}

	/** The account that the token signs in. */
	public User b(String authToken) throws d {
		long userId = LocalStore.getUserId(context, authToken);
		Cursor c = LocalStore.open(context).query("users", new String[] { "username" }, "_id = ?",
				new String[] { Long.toString(userId) }, null, null, null);
		try {
			return c.moveToFirst() ? new User(c.getString(0)) : null;
		} finally {
			c.close();
		}
	}
}

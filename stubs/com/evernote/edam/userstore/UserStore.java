package com.evernote.edam.userstore;

import android.content.Context;
import android.database.Cursor;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.User;
import com.evernote.client.oauth.android.LocalStore;

/**
 * Part of the Evernote SDK stand-in (see EvernoteSession): the user store (UserStore.Client), which
 * tells the signed-in account.
 */
public class UserStore {

	public static class Client {

		private final Context context;

		public Client(Context context) {
			this.context = context;
		}

		/** The account that the token signs in. */
		public User getUser(String authToken) throws EDAMUserException {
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
}

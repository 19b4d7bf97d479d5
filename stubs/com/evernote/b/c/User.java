package com.evernote.b.c;

/**
 * Part of the Evernote SDK stand-in (see com.evernote.client.oauth.android.g): an account, by its
 * user name.
 */
public class User {

	public final String b;

	public User(String username) {
		this.b = username;
	}
}

package com.evernote.edam.type;

/**
 * Part of the Evernote SDK stand-in (see EvernoteSession): an account, by its user name.
 */
public class User {

	private final String username;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}

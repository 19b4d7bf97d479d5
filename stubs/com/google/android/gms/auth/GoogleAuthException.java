package com.google.android.gms.auth;

/**
 * Stand-in for Google Play services' GoogleAuthException (not served by any registry): the account
 * could not give a token.
 */
public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}

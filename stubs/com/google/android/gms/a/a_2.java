package com.google.android.gms.a;

/**
 * Stand-in for Google Play services' GoogleAuthException (not served by any registry): the account
 * could not give a token.
 */
public class a_2 extends Exception {

	public a_2(String message) {
		super(message);
	}
}

package com.evernote.b.a;

/**
 * Part of the Evernote SDK stand-in (see com.evernote.client.oauth.android.g): a call refused for
 * the user's account (EDAMUserException), with its error code.
 */
public class d extends Exception {

	public final a_2 a;

	public d(a_2 errorCode) {
		super(errorCode.name());
		this.a = errorCode;
	}
}

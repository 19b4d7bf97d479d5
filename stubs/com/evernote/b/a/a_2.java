package com.evernote.b.a;

/**
 * Part of the Evernote SDK stand-in (see com.evernote.client.oauth.android.g): the error code of a
 * refused call (EDAMErrorCode).
 */
public enum a_2 {
	AUTH_EXPIRED
}

package com.evernote.b.c;

/**
 * Part of the Evernote SDK stand-in (see com.evernote.client.oauth.android.g): a note (Note), its
 * title and its ENML content.
 */
public class f {

	public String q;

	public String r;
}

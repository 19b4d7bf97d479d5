package com.evernote.b.b;

import android.content.ContentValues;
import android.content.Context;

import com.evernote.b.a.d;
import com.evernote.b.c.f;
import com.evernote.client.oauth.android.LocalStore;

/**
 * Part of the Evernote SDK stand-in (see com.evernote.client.oauth.android.g): the note store
 * (NoteStore.Client). Each note it is given is kept on the phone, in the notes table of
 * LocalStore's database, under the signed-in account.
 */
public class b_2 {

	private final Context context;

	public b_2(Context context) {
		this.context = context;
	}

	/** Creates the note for the account that the token signs in. */
	public f a(String authToken, f note) throws d {
		ContentValues values = new ContentValues();
		values.put("user_id", LocalStore.getUserId(context, authToken));
		values.put("title", note.q);
		values.put("content", note.r);
		values.put("created", System.currentTimeMillis());
		LocalStore.open(context).insertOrThrow("notes", null, values);
		return note;
	}
}

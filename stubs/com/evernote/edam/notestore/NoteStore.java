package com.evernote.edam.notestore;

import android.content.ContentValues;
import android.content.Context;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.client.oauth.android.LocalStore;

/**
 * Part of the Evernote SDK stand-in (see EvernoteSession): the note store (NoteStore.Client). Each
 * note it is given is kept on the phone, in the notes table of LocalStore's database, under the
 * signed-in account.
 */
public class NoteStore {

	public static class Client {

		private final Context context;

		public Client(Context context) {
			this.context = context;
		}

		/** Creates the note for the account that the token signs in. */
		public Note createNote(String authToken, Note note) throws EDAMUserException {
			ContentValues values = new ContentValues();
			values.put("user_id", LocalStore.getUserId(context, authToken));
			values.put("title", note.getTitle());
			values.put("content", note.getContent());
			values.put("created", System.currentTimeMillis());
			LocalStore.open(context).insertOrThrow("notes", null, values);
			return note;
		}
	}
}

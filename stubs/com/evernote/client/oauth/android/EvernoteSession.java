package com.evernote.client.oauth.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.userstore.UserStore;

import java.io.File;

/**
 * Stand-in for the Evernote SDK's session (EvernoteSession; the SDK talks only to Evernote's
 * sign-in and note servers, which can't be had here). It signs in locally, through
 * {@link EvernoteOAuthActivity}, and its stores keep the account and its notes on the phone
 * ({@link LocalStore}).
 */
public class EvernoteSession {

	/** The request code with which the sign-in screen answers. */
	public static final int REQUEST_CODE_OAUTH = 1010101;

	private final Context context;

	private EvernoteSession(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The consumer key and secret, host and data directory name Evernote's servers: unused here. */
	public static EvernoteSession init(Context context, String consumerKey, String consumerSecret, String host, File dataDir) {
		return new EvernoteSession(context);
	}

	/** Whether an account is signed in. */
	public boolean isLoggedIn() {
		return getAuthToken() != null;
	}

	/** The token of the signed-in account, or null. */
	public String getAuthToken() {
		return LocalStore.getAuthToken(context);
	}

	public UserStore.Client createUserStore() {
		if (!isLoggedIn()) throw new IllegalStateException("not signed in");
		return new UserStore.Client(context);
	}

	public NoteStore.Client createNoteStore() {
		if (!isLoggedIn()) throw new IllegalStateException("not signed in");
		return new NoteStore.Client(context);
	}

	/** Opens the sign-in screen, which answers the activity with {@link #REQUEST_CODE_OAUTH}. */
	public void authenticate(Activity activity) {
		activity.startActivityForResult(new Intent(activity, EvernoteOAuthActivity.class), REQUEST_CODE_OAUTH);
	}

	public void logOut(Context ctx) {
		LocalStore.signOut(ctx);
	}
}

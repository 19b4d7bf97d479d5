package com.evernote.client.oauth.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evernote.b.b.b_2;
import com.evernote.b.d.UserStore;

import java.io.File;

/**
 * Stand-in for the Evernote SDK's session (EvernoteSession; the SDK talks only to Evernote's
 * sign-in and note servers, which can't be had here). It signs in locally, through
 * {@link EvernoteOAuthActivity}, and its stores keep the account and its notes on the phone
 * ({@link LocalStore}).
 */
public class g {

	/** The request code with which the sign-in screen answers. */
	public static final int REQUEST_CODE_OAUTH = 1010101;

	private final Context context;

	private g(Context context) {
		this.context = context.getApplicationContext();
	}

	/** The consumer key and secret, host and data directory name Evernote's servers: unused here. */
	public static g a(Context context, String consumerKey, String consumerSecret, String host, File dataDir) {
		return new g(context);
	}

	/** Whether an account is signed in. */
	public boolean b() {
		return c() != null;
	}

	/** The token of the signed-in account, or null. */
	public String c() {
		return LocalStore.getAuthToken(context);
	}

	public UserStore d() {
		if (!b()) throw new IllegalStateException("not signed in");
		return new UserStore(context);
	}

	public b_2 createNoteStore() {
		if (!b()) throw new IllegalStateException("not signed in");
		return new b_2(context);
	}

	/** Opens the sign-in screen, which answers the activity with {@link #REQUEST_CODE_OAUTH}. */
	public void authenticate(Activity activity) {
		activity.startActivityForResult(new Intent(activity, EvernoteOAuthActivity.class), REQUEST_CODE_OAUTH);
	}

	public void logOut(Context ctx) {
		LocalStore.signOut(ctx);
	}
}

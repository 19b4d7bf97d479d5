package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * Creates the Evernote client and removes every stored trace of a login.
 */
public final class EvernoteAuth {

	public static com.evernote.client.oauth.android.EvernoteSession createClient(Context ctx) {
		// The mkdirs result is ignored because it also returns false when the directory already
		// exists.
		File cache = new File(ctx.getCacheDir(), "evernote");
		//noinspection ResultOfMethodCallIgnored
		cache.mkdirs();

		com.evernote.client.oauth.android.EvernoteSession client = com.evernote.client.oauth.android.EvernoteSession.init(
				ctx, "EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET", "www.evernote.com", cache);

		return client;
	}

	/**
	 * Clears the username from the default preferences and logs the client out, so the next login
	 * starts from scratch.
	 */
	public static void clearCredentials(final Context ctx, final com.evernote.client.oauth.android.EvernoteSession client) {
		SharedPreferences.Editor mainEditor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		mainEditor.remove("evernote.username");

		AndroidUtils.applyEditor(mainEditor);

		client.logOut(ctx);
	}

}

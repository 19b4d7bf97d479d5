package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.File;

/**
 * Creates the Evernote client and removes every stored trace of a login.
 */
public final class EvernoteAuth {

	public static com.evernote.client.oauth.android.g createClient(Context ctx) {
		// The mkdirs result is ignored because it also returns false when the directory already
		// exists.
		File cache = new File(ctx.getCacheDir(), "evernote");
		//noinspection ResultOfMethodCallIgnored
		cache.mkdirs();

		com.evernote.client.oauth.android.g client = com.evernote.client.oauth.android.g.a(
				ctx, "EVERNOTE_CONSUMER_KEY", "EVERNOTE_CONSUMER_SECRET", "www.evernote.com", cache);

		return client;
	}

	/**
	 * Clears the username from the default preferences, the token and endpoints from the Evernote
	 * preferences file, and the web cookies, so the next login starts from scratch.
	 */
	public static void clearCredentials(final Context ctx, final com.evernote.client.oauth.android.g client) {
		SharedPreferences.Editor mainEditor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
		mainEditor.remove("evernote.username");

		AndroidUtils.applyEditor(mainEditor);

		client.b = null;

		SharedPreferences.Editor editor = ctx.getSharedPreferences("evernote.preferences", Context.MODE_PRIVATE).edit();
		editor.remove("evernote.mAuthToken");
		editor.remove("evernote.notestoreUrl");
		editor.remove("evernote.webApiUrlPrefix");
		editor.remove("evernote.userId");
		// apply() exists only from API 9. Older devices fall back to the synchronous commit().
		if (Build.VERSION.SDK_INT >= 9) {
			editor.apply();
		} else {
			//noinspection deprecation
			editor.commit();
		}

		// remove stored web session cookies
		CookieSyncManager.createInstance(ctx);
		// createInstance is called first because older platforms require a CookieSyncManager
		// before CookieManager can be used.
		CookieManager.getInstance().removeAllCookie();
	}

}

package com.zensadex.android.voicecontrolcommons.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Checks what sending a mail or a note needs before it starts: a connected network.
 */
public final class MailSettings {

	private MailSettings() {
	}

	/**
	 * Whether the phone has a connected network.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}

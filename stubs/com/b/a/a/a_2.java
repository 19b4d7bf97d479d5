package com.b.a.a;

import android.net.Uri;

/**
 * Stand-in for the Poweramp player API constants (not served by any registry): the content Uri of
 * Poweramp's library, which the player itself serves on the phone.
 */
public final class a_2 {

	public static final Uri a = Uri.parse("content://com.maxmpz.audioplayer.data");

	private a_2() {
	}
}

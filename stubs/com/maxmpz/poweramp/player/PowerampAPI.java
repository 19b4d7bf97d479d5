package com.maxmpz.poweramp.player;

import android.net.Uri;

/**
 * Stand-in for the Poweramp player API constants (not served by any registry): the content Uri of
 * Poweramp's library, which the player itself serves on the phone.
 */
public final class PowerampAPI {

	public static final Uri ROOT_URI = Uri.parse("content://com.maxmpz.audioplayer.data");

	private PowerampAPI() {
	}
}

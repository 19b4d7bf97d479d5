/*
 * Wraps android.util.Log verbose and debug calls behind the static enabled switch, so every public
 * overload does nothing unless enabled is true. Overloads with arguments pass them to private
 * helpers that build the text with String.format; the argument-free overloads pass null so the
 * text is logged as given.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.util.Log;

public final class DebugLog {

	public static boolean enabled = false;

	public static void verbose(String tag, String string) {
		if (enabled) {
			logVerbose(tag, string, null);
		}
	}

	public static void verbose(String tag, String string, Object arg) {
		if (enabled) {
			logVerbose(tag, string, arg);
		}
	}

	public static void verbose(String tag, String string, Object arg1, Object arg2) {
		if (enabled) {
			logVerbose(tag, string, arg1, arg2);
		}
	}

	public static void verbose(String tag, String string, Object arg1, Object arg2, Object arg3) {
		if (enabled) {
			logVerbose(tag, string, arg1, arg2, arg3);
		}
	}

	public static void debug(String tag, String string) {
		if (enabled) {
			logDebug(tag, string, null);
		}
	}

	public static void debug(String tag, String string, Object arg) {
		if (enabled) {
			logDebug(tag, string, arg);
		}
	}

	private static void logVerbose(String tag, String string, Object... args) {
		if (enabled) {
			// A null or empty array skips String.format, so a literal % is logged untouched;
			// verbose(tag, "n=%d", 5) logs "n=5".
			if ((args == null) || (args.length == 0)) {
				Log.v(tag, string);
			} else {
				Log.v(tag, String.format(string, args));
			}
		}
	}

	private static void logDebug(String tag, String string, Object... args) {
		if (enabled) {
			if ((args == null) || (args.length == 0)) {
				Log.d(tag, string);
			} else {
				Log.d(tag, String.format(string, args));
			}
		}
	}

}

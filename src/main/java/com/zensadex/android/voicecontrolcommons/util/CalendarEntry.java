package com.zensadex.android.voicecontrolcommons.util;

/**
 * A calendar of the phone: its id and name.
 */
public final class CalendarEntry {
	public final int id;
	public final String name;

	public CalendarEntry(int id, String name) {
		this.id = id;
		this.name = name;
	}
}

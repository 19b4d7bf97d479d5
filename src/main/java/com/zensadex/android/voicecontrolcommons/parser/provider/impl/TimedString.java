/*
 * Pairs a string value with a Date, both set by the constructor and held in protected fields.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import java.util.Date;

public final class TimedString
{
	protected String value;
	protected Date time;

	public TimedString(final String value, final Date time)
	{
		this.value = value;
		this.time = time;
	}
}

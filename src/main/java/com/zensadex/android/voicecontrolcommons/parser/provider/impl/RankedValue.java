/*
 * Mutable pairing of a string value with an integer priority; both start at the Java defaults.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

final class RankedValue
{
	public String value;
	public int priority;

	RankedValue()
	{
		super();
	}

	RankedValue(final byte unused)
	{
		this();
	}
}

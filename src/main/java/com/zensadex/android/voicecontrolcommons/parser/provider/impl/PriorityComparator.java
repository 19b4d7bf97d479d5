/*
 * Orders ContactInfo objects by prcRel so that the highest priority comes first.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import java.util.Comparator;

final class PriorityComparator implements Comparator
{
	final ContactsProvider provider;

	PriorityComparator(final ContactsProvider provider)
	{
		this.provider = provider;
	}

	// Sorts contacts by descending relevance.
	@Override
	public final int compare(final Object first, final Object second)
	{
		// Example: a first of 3 and a second of 7 give 7 - 3 = 4, so first sorts after second;
		// objects that are not ContactInfo throw ClassCastException.
		return (((ContactInfo)second).prcRel - ((ContactInfo)first).prcRel);
	}
}

/*
 * Immutable contact match result: the name that matched, a ranking priority, and the contact's id,
 * name, label, number, mail, address and skype value. toString prints it with the number masked
 * and the address reduced to its hash, while getBundle exports every field except matchName and
 * the priority.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.parser.provider.BundleProvider;

public final class ContactInfo implements BundleProvider
{
	public final String matchName;
	/**
	 * Ranking value read by PriorityComparator; a higher value sorts earlier.
	 */
	final int prcRel;
	public final long contactId;
	public final String name;
	public final String label;
	public final String number;
	public final String mail;
	public final String address;
	public final String skype;

	public ContactInfo(final String matchName, final int priority, final long contactId, final String name, final String label, final String
		number, final String mail, final String addressInfo, final String skype)
	{
		this.matchName = matchName;
		this.contactId = contactId;
		this.prcRel = priority;
		this.name = name;
		this.label = label;
		this.number = number;
		this.mail = mail;
		this.address = addressInfo;
		this.skype = skype;
	}

	@Override
	public final String toString()
	{
		String safeNumber;

		safeNumber = this.number;
		if (safeNumber != null)
		{
			// Example: 5551234 becomes 5551___, and a number shorter than three characters, such
			// as 12, becomes ___.
			if (safeNumber.length() >= 3)
			{
				safeNumber = safeNumber.substring(0, safeNumber.length() - 3) + "___";
			}
			else
			{
				safeNumber = "___";
			}
		}

		// A null address prints as null instead of a hash.
		return ("ContactInfo [matchName=" + this.matchName + ", prcRel=" + this.prcRel + ", contactId=" + this.contactId + ", name=" + this.name
			+ ", label=" + this.label + ", number (censored)=" + safeNumber + ", mail=" + this.mail + ", address hash=" +
			(this.address == null ? "null" : this.address.hashCode()) + "]");
	}

	@Override
	public final Bundle getBundle()
	{
		final Bundle bundle;

		bundle = new Bundle();

		bundle.putLong("CONTACT_ID", contactId);
		bundle.putString("NAME", this.name);
		bundle.putString("LABEL", this.label);
		bundle.putString("NUMBER", this.number);
		bundle.putString("MAIL", this.mail);
		bundle.putString("ADDRESS", this.address);
		bundle.putString("SKYPE", this.skype);

		return bundle;
	}
}

/*
 * Mutable record of one contact's name parts, nickname and collections of numbers, addresses,
 * mails, tags and aliases, held in public fields.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import java.util.Collection;

final class ContactItem
{
	public String title;
	public String name;
	public String given;
	public String middle;
	public String family;
	public String lastName;
	public String nickname;
	public Collection<String> numbers;
	public Collection<AddressItem> addresses;
	public Collection<EmailItem> mails;
	public Collection<TaggedKey> tags;
	public Collection<String> aliases;
	public long contactId;

	ContactItem()
	{
		super();

		// These fields start null; aliases and contactId are not assigned here and keep the Java
		// defaults, null and 0.
		this.title = null;
		this.name = null;
		this.given = null;
		this.middle = null;
		this.family = null;
		this.lastName = null;
		this.nickname = null;
		this.numbers = null;
		this.addresses = null;
		this.mails = null;
		this.tags = null;
	}

	ContactItem(final byte unused)
	{
		this();
	}

	@Override
	public final String toString()
	{
		// Prints only the name fields; the collections and contactId are left out.
		return ("ContactItem [name=" + this.name + "; given=" + this.given + "; middle=" + this.middle + "; family=" + this.family +
			"; lastName=" + this.lastName + "; nickname=" + this.nickname);
	}
}

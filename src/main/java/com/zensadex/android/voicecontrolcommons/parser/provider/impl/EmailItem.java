/*
 * Key-plus-email record; equality needs the same class, key and email, and the hash combines key
 * and email.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

final class EmailItem extends BaseKey
{
	public String email;

	EmailItem()
	{
		super((byte) 0);

		this.email = null;
	}

	EmailItem(final byte unused)
	{
		this();
	}

	@Override
	public final int hashCode()
	{
		// Example: a null key and an email hash of e give 31 * 31 + e = 961 + e.
		return (((super.hashCode() * 31) + ((this.email == null) ? 0 : this.email.hashCode())));
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (super.equals(obj) == false)
		{
			return false;
		}
		else if (this.getClass() != obj.getClass())
		{
			return false;
		}

		final EmailItem temp;

		temp = (EmailItem)obj;
		// A null email equals only another null email.
		if (this.email == null)
		{
			if (temp.email != null)
			{
				return false;
			}
		}
		else if (this.email.equals(temp.email) == false)
		{
			return false;
		}

		return true;
	}
}

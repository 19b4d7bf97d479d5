/*
 * Key-plus-address record whose equality and hash combine the inherited key with the address
 * string; addressLabel plays no part in either.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

final class AddressItem extends BaseKey
{
	public String address;
	public String addressLabel;

	AddressItem()
	{
		super((byte) 0);

		this.address = null;
		this.addressLabel = null;
	}

	AddressItem(final byte unused)
	{
		this();
	}

	@Override
	public final int hashCode()
	{
		// Example: a key hash of k and an address hash of a give (31 + k) * 31 + a, and a null
		// address adds 0.
		return (((super.hashCode() * 31) + ((this.address == null) ? 0 : this.address.hashCode())));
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

		final AddressItem temp;

		temp = (AddressItem)obj;
		// Two null addresses count as equal.
		if (this.address == null)
		{
			if (temp.address != null)
			{
				return false;
			}
		}
		else if (this.address.equals(temp.address) == false)
		{
			return false;
		}

		return true;
	}
}

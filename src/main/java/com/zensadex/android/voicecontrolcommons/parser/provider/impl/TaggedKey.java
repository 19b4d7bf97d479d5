/*
 * Key-plus-tag record whose equality and hash require the same class, key and tag.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

final class TaggedKey extends BaseKey
{
	public String tag;

	TaggedKey()
	{
		super((byte) 0);

		this.tag = null;
	}

	TaggedKey(final byte unused)
	{
		this();
	}

	@Override
	public final int hashCode()
	{
		// Example: a key hash of k and a tag hash of t give (31 + k) * 31 + t, and a null tag adds
		// 0.
		return (((super.hashCode() * 31) + ((this.tag == null) ? 0 : this.tag.hashCode())));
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

		final TaggedKey temp;

		temp = (TaggedKey)obj;
		// A null tag equals only another null tag.
		if (this.tag == null)
		{
			if (temp.tag != null)
			{
				return false;
			}
		}
		else if (this.tag.equals(temp.tag) == false)
		{
			return false;
		}

		return true;
	}
}

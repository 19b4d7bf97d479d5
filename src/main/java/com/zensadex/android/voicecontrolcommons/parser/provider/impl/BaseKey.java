/*
 * Base for keyed records: holds a key string and bases equality and hash on it alone, and
 * subclasses extend both with their own field.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

class BaseKey
{
	public String key;

	private BaseKey()
	{
		super();
		this.key = null;
	}

	BaseKey(final byte unused)
	{
		this();
	}

	@Override
	public int hashCode()
	{
		// A null key hashes to 31.
		return (31 + ((this.key == null) ? 0 : this.key.hashCode()));
	}

	@Override
	public boolean equals(final Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		else if (obj == null)
		{
			return false;
		}
		else if (this.getClass() != obj.getClass())
		{
			return false;
		}

		final BaseKey temp;

		temp = (BaseKey)obj;
		if (this.key == null)
		{
			if (temp.key != null)
			{
				return false;
			}
		}
		else if (this.key.equals(temp.key) == false)
		{
			return false;
		}

		return true;
	}
}

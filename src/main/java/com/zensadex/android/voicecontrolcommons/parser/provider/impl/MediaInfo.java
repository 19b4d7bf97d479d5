/*
 * Immutable description of an album, artist, song or playlist, with its ids, display strings and
 * player source, exported as a Bundle. Identity rests on type, mediaId and alternateId only, so
 * two items that differ only in name, album, artist or source are equal and hash alike. The
 * six-argument constructor leaves alternateId null.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.os.Bundle;

import com.zensadex.android.voicecontrolcommons.parser.provider.BundleProvider;

public final class MediaInfo implements BundleProvider
{
	public final MediaType type;
	public final String mediaId;
	public final String alternateId;
	public final String name;
	public final String album;
	public final String artist;
	private final PlayerSource source;

	public MediaInfo(final MediaType type, final String mediaId, final String name, final String album, final String artist, final
		PlayerSource source)
	{
		this(type, mediaId, null, name, album, artist, source);
	}

	public MediaInfo(final MediaType type, final String mediaId, final String alternateId, final String name, final String album, final String
		artist, final PlayerSource source)
	{
		this.type = type;
		this.mediaId = mediaId;
		this.alternateId = alternateId;
		this.name = name;
		this.album = album;
		this.artist = artist;
		this.source = source;
	}

	@Override
	public final int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Starting from 1, each field folds in as result * 31 + hash, with null adding 0; with all
		// three fields null the steps give 31, 961 and then 29791.
		result = prime * result + ((this.alternateId == null) ? 0 : this.alternateId.hashCode());
		result = prime * result + ((this.mediaId == null) ? 0 : this.mediaId.hashCode());
		result = prime * result + ((this.type == null) ? 0 : this.type.hashCode());
		return result;
	}

	@Override
	public final boolean equals(final Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (this.getClass() != obj.getClass())
			return false;
		// The class check above guarantees this cast succeeds; the fields then compare null-safely
		// in the same order hashCode uses.
		MediaInfo other = (MediaInfo) obj;
		if (this.alternateId == null)
		{
			if (other.alternateId != null)
				return false;
		}
		else if (!this.alternateId.equals(other.alternateId))
			return false;
		if (this.mediaId == null)
		{
			if (other.mediaId != null)
				return false;
		}
		else if (!this.mediaId.equals(other.mediaId))
			return false;
		if (this.type == null)
		{
			if (other.type != null)
				return false;
		}
		else if (!this.type.equals(other.type))
			return false;
		return true;
	}

	@Override
	public final Bundle getBundle()
	{
		final Bundle bundle;

		bundle = new Bundle();
		// alternateId is the Google Music id, set only for Google Music playlists.
		bundle.putString("MEDIA_ID", this.mediaId);
		bundle.putString("GOOGLE_MUSIC_3_ID", this.alternateId);
		bundle.putString("NAME", this.name);
		bundle.putString("ALBUM", this.album);
		bundle.putString("ARTIST", this.artist);
		// type and source must both be non-null here, because toString is called on each.
		bundle.putString("TYPE", this.type.toString());
		bundle.putString("SOURCE", this.source.toString());

		return (bundle);
	}
}

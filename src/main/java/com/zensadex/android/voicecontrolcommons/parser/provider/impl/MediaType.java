/*
 * The four kinds of media item that a MediaInfo can describe.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

public enum MediaType
{
	ALBUM, ARTIST, SONG, PLAYLIST
}

/*
 * Player kinds a MediaInfo can carry, written to its bundle by name.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

public enum PlayerSource
{
	STANDARD, POWERAMP
}

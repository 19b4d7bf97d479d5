package com.zensadex.android.voicecontrolcommons.plugin;

import android.content.Intent;
import android.os.Bundle;

/**
 * A class for checking that the contents of a bundle can be read.
 * 
 */
public final class BundleSanitizer 
{
	/**
	 * Checks the extras of the intent and clears them if they cannot be read.
	 * @return True if the Bundle has been cleared.
	 * @param intent
	 */
	public static boolean clearIfCorrupt(Intent intent)
	{
		// A null intent and an intent without extras both count as not cleared.
		if(intent == null)
			return false;
		else
			return clearIfCorrupt(intent.getExtras());
	}
	
	/**
     * Checks the bundle and clears it if it cannot be read.
     * @return True if the Bundle has been cleared.
     * @param bundle
     */
	public static boolean clearIfCorrupt(Bundle bundle)
	{
		boolean b = false;
		if(bundle != null)
		{
		    try
			{
				// Any key lookup makes the bundle read its contents, so unreadable data throws
				// here and the catch clears the bundle.
				bundle.containsKey(null);
			}
			catch(Exception e)
			{
				// bundle was corrupt
				bundle.clear();
				b =true;
			}
		}
		return b;  
	}
}

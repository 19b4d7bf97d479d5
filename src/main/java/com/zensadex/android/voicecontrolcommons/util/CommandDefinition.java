/*
 * Collects one command's spoken phrases, aliases and excluded phrases, together with a label and
 * an icon. addPhrase ignores null and keeps the primary phrase both in the list and on its own.
 */
package com.zensadex.android.voicecontrolcommons.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class CommandDefinition {
	String label;
	public Uri iconUri;
	private List<String> phrases = new ArrayList<String>();
	List<String> aliases= new ArrayList<String>();
	List<String> excludedPhrases = new ArrayList<String>();
	private String primaryPhrase;
	
	public void addPhrase(String phrase, boolean isPrimary) {
		if (phrase != null) {
			// A later primary phrase replaces the stored one, but both stay in the list.
			// Duplicates are kept.
			if (isPrimary) {
				primaryPhrase = phrase;
				phrases.add(phrase);
			} else {
				phrases.add(phrase);
			}
			
		}
		
	}	
}

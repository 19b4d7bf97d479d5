/*
 * Holds one lazily created process-wide map, built on the first getCache. clearCache empties and
 * drops it, so the next call starts a fresh map.
 */
package com.zensadex.android.voicecontrolcommons.util;

import java.util.HashMap;
import java.util.Map;

public final class SharedObjectCache {

	private static Map<String, Object> cache = null;

	public synchronized static Map<String, Object> getCache() {
		if (cache == null) {
			cache = new HashMap<>();
		}
		return cache;
	}

	public synchronized static void clearCache() {
		if (cache != null) {
			cache.clear();
			cache = null;
		}
	}
}

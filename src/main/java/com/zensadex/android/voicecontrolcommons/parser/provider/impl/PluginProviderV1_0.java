/*
 * Resolves spoken text against id/value rows published by another app's content provider.
 * loadEntries checks that the named package declares the given authority, queries it once, and
 * groups the values under their ids in a map kept in the shared object cache. resolve
 * fuzzy-matches the text against those ids and returns the closest id with its values.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

public class PluginProviderV1_0 implements ResultProvider {

	private synchronized LinkedHashMap<String, Collection<String>> loadEntries(final Context context) {

        final Map<String, Object> cache = SharedObjectCache.getCache();
		// The cache is shared, so every instance built with the same package and type reuses one
		// map.
		LinkedHashMap<String, Collection<String>> entries = (LinkedHashMap<String, Collection<String>>) cache.get(cacheKey);
		if (entries == null) {
			entries = new LinkedHashMap<String, Collection<String>>();
			// The empty map is cached before the checks, so when the package or authority check
			// fails this call returns null but later calls find the empty map and skip loading.
			cache.put(cacheKey, entries);

            try {
                final PackageManager pm = context.getPackageManager();
				final PackageInfo packageInfo = pm.getPackageInfo(pluginPackage, PackageManager.GET_PROVIDERS);
                final ProviderInfo[] providers = packageInfo.providers;

				boolean exists = false;
                if (providers != null) {
					for (ProviderInfo info : providers) {
						// Only an exact, case-sensitive authority match counts.
						if (authority.equals(info.authority)) {
							exists = true;
							break;
						}
					}
				}

				if (!exists) {
                    Log.w("PluginProviderV1_0", "Plugin package and authority provider mismatch! Plugin type will not be used");
					return null;
				}
			}
			catch (PackageManager.NameNotFoundException ex) {
                Log.w("PluginProviderV1_0", "Error while checking the authority provider! Plugin type will not be used", ex);
				return null;
			}

            // The whole table at the bare authority URI is read, with no projection or selection.
            final Cursor cr = context.getContentResolver().query(Uri.parse("content://" + authority), null, null, null, null);
			if (cr != null) {
				try {
					final int valueIndex = cr.getColumnIndex(valueColumn);
					final int idIndex = cr.getColumnIndex(idColumn);

                    while (cr.moveToNext()) {
						final String id = cr.getString(idIndex);
						final String value = cr.getString(valueIndex);
						// Rows that share an id collect their values in cursor order, so an id
						// seen twice maps to both values.
						Collection<String> ids = entries.get(id);
						if (ids == null) {
							ids = new LinkedList<String>();
							entries.put(id, ids);
						}
						ids.add(value);
					}
				}
				finally {
                    try {
						cr.close();
                    }
                    catch (Exception ignored) {
                    }
				}
			}
		}
		return entries;
	}

	private final Context context;
	private final String pluginPackage;
	private final String authority;
	private final String valueColumn;
	private final String idColumn;
	private final String cacheKey;

	public PluginProviderV1_0(final Context context, final String type, final String packageName, final String authority, final String valueColumn, final String idColumn) {

		this.context = context;
		// Package and type are joined by '|', so two types from one package get separate cache
		// entries.
		cacheKey = packageName + '|' + type;
		this.pluginPackage = packageName;
		this.authority = authority;
		this.valueColumn = valueColumn;
		this.idColumn = idColumn;
	}

	@Override
	public final Result<Collection<String>> resolve(final String arg) {

		final LinkedHashMap<String, Collection<String>> entries = loadEntries(context);
		if (entries != null) {
			final Locale locale = AndroidUtils.getAppLocale(context);
			final String closest = VoiceTextUtils.closestMatchByPercent(arg, entries.keySet(), ActionUtils.getMatchingThreshold(context), locale);
			// The name is the matched id and the value is its whole value list.
			return closest != null ? new Result<Collection<String>>(closest, entries.get(closest)) : null;
		}
		return null;
	}
}

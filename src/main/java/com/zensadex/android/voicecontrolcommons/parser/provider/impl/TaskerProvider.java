/*
 * Resolves spoken text to the name of a task listed by an external content provider at a fixed
 * URI. loadTasks reads that list once into the shared object cache, mapping each lowercased,
 * trimmed name to the name as listed. resolve fuzzy-matches against the lowercased keys.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.DebugLog;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class TaskerProvider implements ResultProvider {

	private final Context context;

	/**
	 * Static and synchronized, so concurrent callers load under one class-wide lock; the map is
	 * cached before the query, so later calls reuse it whatever the query returned.
	 */
	private static synchronized LinkedHashMap<String, String> loadTasks(Context context) {

		final Locale locale = AndroidUtils.getAppLocale(context);
		final Map<String, Object> sharedCache = SharedObjectCache.getCache();
		LinkedHashMap<String, String> data = (LinkedHashMap<String, String>) sharedCache.get("TASK_CACHE_KEY");
		if (data == null) {
			data = new LinkedHashMap<String, String>();
			sharedCache.put("TASK_CACHE_KEY", data);
			Cursor cr = null;
			try {
				cr = context.getContentResolver().query(Uri.parse("content://net.dinglisch.android.tasker/tasks"), null, null, null, null);
				if (cr != null) {
					int idIndex = cr.getColumnIndex("name");
					int projectIndex = cr.getColumnIndex("project_name");
					while (cr.moveToNext()) {
						DebugLog.debug("TEST", cr.getString(projectIndex) + '/' + cr.getString(idIndex));
						// Names that differ only in case or surrounding spaces share one key, and
						// the later row replaces the earlier one.
						data.put(cr.getString(idIndex).toLowerCase(locale).trim(), cr.getString(idIndex));
					}
				}
			}
			finally {
				try {
					if (cr != null)
						cr.close();
				}
				catch (Exception ex) {
					// do nothing
				}
			}
		}
		return data;
	}

	public TaskerProvider(final Context context, final String type) {

		this.context = context;
	}

	@Override
	public final Result<String> resolve(final String arg) {

		final Locale locale = AndroidUtils.getAppLocale(context);
		final LinkedHashMap<String, String> tasks = loadTasks(context);
		String task = VoiceTextUtils.closestMatchByPercent(arg, tasks.keySet(), ActionUtils.getMatchingThreshold(context), locale);
		// The name is the lowercased key and the value is the task name in its listed case.
		return task != null ? new Result<String>(task, tasks.get(task)) : null;
	}
}

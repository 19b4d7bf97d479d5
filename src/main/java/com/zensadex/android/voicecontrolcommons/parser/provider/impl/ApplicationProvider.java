/*
 * Resolves a query string to a launchable app component by fuzzy-matching it against a map of
 * names. The map is built once and kept in SharedObjectCache under a fixed key. Launcher
 * activities are keyed by their label first, then rows from the app-alias content provider are
 * keyed by alias name, and an alias can replace a launcher entry that has the same key. resolve
 * loads or reuses that map, picks the closest key under the configured matching threshold and the
 * app locale, and wraps the hit in a Result.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.util.Log;

import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.IntentUtils;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApplicationProvider implements ResultProvider {
    private final Context context;

    public ApplicationProvider(Context context, String uri) {
        this.context = context;
    }

    /**
     * Synchronized on the class, so concurrent callers wait for one build instead of each filling
     * the map. Once a map is in the cache it is returned unchanged, so installs or alias edits
     * made afterwards are not picked up here.
     */
    private synchronized static LinkedHashMap<String, ComponentInfo> loadApplications(Context context) {
        LinkedHashMap<String, ComponentInfo> apps;
        Map<String, Object> cache = SharedObjectCache.getCache();

        apps = (LinkedHashMap<String, ComponentInfo>) cache.get("APP_CACHE_KEY");

        if (apps == null) {
            apps = new LinkedHashMap<>();
            cache.put("APP_CACHE_KEY", apps);

            // Launcher activities, keyed by their label
            final PackageManager pm = context.getPackageManager();
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            // ACTION_MAIN with CATEGORY_LAUNCHER yields the activities a home screen lists, with
            // one ResolveInfo per launcher entry.
            List<ResolveInfo> availableActivities = pm.queryIntentActivities(mainIntent, 0);

            for (ResolveInfo ri : availableActivities) {
                final ActivityInfo activityInfo = ri.activityInfo;
                // Falls back to the application label when the activity has none. Entries with no
                // label at all are left out of the map.
                CharSequence label = activityInfo.loadLabel(pm);
                if (label == null) {
                    label = pm.getApplicationLabel(activityInfo.applicationInfo);
                }
                if (label != null) {
                    final String name = label.toString();
                    // Activities that share a label share one key, so the later one in the query
                    // result replaces the earlier one.
                    apps.put(name, new ComponentInfo(name, activityInfo.packageName, activityInfo.name));
                }
            }

            // User-defined aliases, keyed by the alias name
            final Cursor cursor = context.getContentResolver().query(AppAliasUris.getContentUri(context), new String[]{"name", "launch_uri"}, null, null, null);

            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Each row has its own try block, so a bad launch URI or an unresolvable
                        // intent logs a warning and skips only that alias while the rest of the
                        // cursor still loads.
                        try {
                            String app = cursor.getString(0);
                            final Intent intent = Intent.parseUri(cursor.getString(1), Intent.URI_INTENT_SCHEME);
                            final ActivityInfo activityInfo = IntentUtils.resolveActivityInfo(context, intent);
                            CharSequence label = activityInfo.loadLabel(pm);
                            if (label == null) {
                                label = pm.getApplicationLabel(activityInfo.applicationInfo);
                            }
                            // The key is the alias name, but the stored name is the target
                            // activity's label, falling back to the alias itself. An alias equal
                            // to a launcher label overwrites that entry yet keeps its original
                            // position in the LinkedHashMap.
                            apps.put(app, new ComponentInfo((label != null) ? label.toString() : app,
                                    activityInfo.packageName,
                                    activityInfo.name));
                        } catch (Exception e) {
                            Log.w(ApplicationProvider.class.getSimpleName(), "Error loading application alias. Skipping.", e);
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released even if moveToNext throws.
                    cursor.close();
                }
            }
        }

        return apps;
    }

    @Override
    public final Result<ComponentInfo> resolve(String query) {
        final LinkedHashMap<String, ComponentInfo> apps = loadApplications(context);
        // Matches against the map keys, so a query can hit either a launcher label or an alias
        // name. A null here means no key matched.
        final String closestApp = VoiceTextUtils.closestMatchByPercent(
                query,
                apps.keySet(),
                ActionUtils.getMatchingThreshold(context),
                AndroidUtils.getAppLocale(context));

        // The matched key serves as both the key and the name of the Result. With no match,
        // resolve returns null rather than an empty Result.
        return closestApp != null ? new Result<>(closestApp, apps.get(closestApp)) : null;
    }
}

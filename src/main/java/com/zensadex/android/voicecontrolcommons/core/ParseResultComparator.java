/*
 * Orders parse results for ResultProvider, best first. Each command name's Levenshtein distance
 * against the stored locale string is computed once and cached in the shared map. ResultProvider
 * passes the spoken input as that string. Sorting and the later tie checks reuse the cached
 * distances.
 */
package com.zensadex.android.voicecontrolcommons.core;

import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.StringMatcher;

import java.util.Comparator;
import java.util.Map;

final class ParseResultComparator implements Comparator {
    final ActionManager owner;
    private final Map cachedCounts;
    private final String locale;

    ParseResultComparator(ActionManager owner, String locale, Map cachedCounts) {
        this.owner = owner;
        this.locale = locale;
        this.cachedCounts = cachedCounts;
    }

    public final int compare(Object object, Object object2) {
        return compareResults((ParseResult) object, (ParseResult) object2);
    }

    public final int compareResults(ParseResult result1, ParseResult result2) {
        int distance1;
        int distance2;
        if (this.cachedCounts.containsKey(result1.parseResult.name)) {
            distance1 = ((Integer) this.cachedCounts.get(result1.parseResult.name)).intValue();
        } else {
            distance1 = StringMatcher.levenshteinDistance(this.locale, result1.parseResult.name, -1, AndroidUtils.getAppLocale(this.owner.context));
            this.cachedCounts.put(result1.parseResult.name, Integer.valueOf(distance1));
        }
        if (this.cachedCounts.containsKey(result2.parseResult.name)) {
            distance2 = ((Integer) this.cachedCounts.get(result2.parseResult.name)).intValue();
        } else {
            distance2 = StringMatcher.levenshteinDistance(this.locale, result2.parseResult.name, -1, AndroidUtils.getAppLocale(this.owner.context));
            this.cachedCounts.put(result2.parseResult.name, Integer.valueOf(distance2));
        }
        // Priority only decides between two results of the same action with different priorities,
        // e.g. priorities 5 and 3 give 3 - 5 = -2, so the priority-5 result sorts first. Otherwise
        // the distances decide: 2 and 5 give -3, so the closer name sorts first, and equal
        // distances compare as 0.
        if (result1.action != result2.action || result1.parseResult.priority == result2.parseResult.priority) {
            return distance1 - distance2;
        }
        return result2.parseResult.priority - result1.parseResult.priority;
    }
}

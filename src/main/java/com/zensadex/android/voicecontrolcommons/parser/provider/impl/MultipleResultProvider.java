/*
 * Resolves a spoken choice among results that another part of the app has stored in the shared
 * object cache. The resultType given at construction picks the mode: "RESULT_NAME" fuzzy-matches
 * the text against the cached name map. Any other type reads the text as a number and looks it up
 * in the cached SparseArray of ActionResult.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;
import android.util.SparseArray;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class MultipleResultProvider implements ResultProvider {

	private final Context context;
	private final String resultType;
	/**
	 * Also matches the empty string, which Integer.valueOf then rejects.
	 */
	private static final Pattern digitsPattern = Pattern.compile("^\\d*$");

	public MultipleResultProvider(final Context context, final String resultType) {

		this.context = context;
		this.resultType = resultType;
	}

	@Override
	public final Result<Object> resolve(final String arg) {

		final Locale locale = AndroidUtils.getAppLocale(context);
		final Map<String, Object> sharedCache = SharedObjectCache.getCache();
		if (resultType.equals("RESULT_NAME")) {
			final Map<String, Object> multipleNameData = (Map<String, Object>) sharedCache.get("mulitpleResultsNames");
			final String closestName = VoiceTextUtils.closestMatchByPercent(arg, multipleNameData.keySet(), ActionUtils.getMatchingThreshold(context), locale);
			if (closestName != null) {
				return new Result<Object>(closestName, multipleNameData.get(closestName));
			}
		}
		else {
			final String strArg = arg.trim();
			if (digitsPattern.matcher(strArg).matches()) {
				final Integer intArg;
				try {
					intArg = Integer.valueOf(strArg);
				}
				catch (final NumberFormatException e) {
					// Digits too large for an int, such as "99999999999", also end here and give
					// null.
					return null;
				}
				final SparseArray<ActionResult> singleIdData = (SparseArray<ActionResult>) sharedCache.get("mulitpleResultsNumbers");
				final ActionResult actionResult = singleIdData.get(intArg.intValue());
				if (actionResult != null) {
					// The trimmed digits serve as both the name and the text of the result.
					return new Result<Object>(strArg, strArg, actionResult);
				}
			}
		}

		return null;
	}

}

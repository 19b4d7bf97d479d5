/*
 * Lets the user pick one of several results by number or by name. registerResults stores two
 * lookups in the shared object cache. buildResultsMessage turns a prompt and the titles into a
 * numbered list. handle returns the ActionResult that arrives as the default value of the
 * "RESULT_NAME" or "RESULT_NUMBER" argument.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special;

import android.content.Context;
import android.util.SparseArray;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.SharedObjectCache;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MultipleResultAction extends BaseActionHandler {

	public static void registerResults(
			final Collection<String> titles,
			final Collection<ActionResult> results,
			final Context context) {
		
		final Locale locale = AndroidUtils.getAppLocale(context);
		final Map<String, ActionResult> nameMap = new HashMap<String, ActionResult>(results.size());
		final SparseArray<ActionResult> numberMap = new SparseArray<ActionResult>(results.size());
		
		// Titles and results are paired by iteration order, so the two collections must line up.
		// The loop runs over resultsArray, so fewer titles than results throws
		// ArrayIndexOutOfBoundsException.
		final String[] titlesArray = titles.toArray(new String[titles.size()]);
		final ActionResult[] resultsArray = results.toArray(new ActionResult[results.size()]);
		
		for (int i = 0; i < resultsArray.length; ++i) {
			// Numbering starts at 1, so the third result is stored under key 3. Names are
			// lowercased in the app locale, and a repeated title keeps only its last result.
			numberMap.put(i + 1, resultsArray[i]);
			nameMap.put(titlesArray[i].toLowerCase(locale), resultsArray[i]);
		}
		
		final Map<String, Object> cache = SharedObjectCache.getCache();
		cache.put("mulitpleResultsNames", nameMap);
		cache.put("mulitpleResultsNumbers", numberMap);
	}

	public static String buildResultsMessage(Context context, String prompt, Collection<String> titles) {
		Object[] args;
		
		args = new Object[2];
		args[0] = prompt;
		
		StringBuilder sb = new StringBuilder();
		
		// Items are numbered from 1 in iteration order, matching the keys that registerResults
		// gives each result.
		int i = 1;
		for (String title : titles) {
			Object[] itemArgs = new Object[2];
			itemArgs[0] = i;
			itemArgs[1] = title;
			
			sb.append(context.getString(R.string.action_multiple_results_item, itemArgs));
			sb.append("; ");
			
			++i;
		}
		
		// Every item is followed by "; ". trim drops only the last trailing space, so the list
		// still ends with a semicolon.
		args[1] = sb.toString().trim();
		
		return context.getString(R.string.action_multiple_results_message, args);
	}
	
	public MultipleResultAction(Context context) {
	}

	@Override
	public final ActionResult handle(
		Action action, 
		Map<String, VariableSpec> arguments,
		ActionCallback actionCallback, 
		Action parentAction) 
	{
		// A name match wins. Otherwise the number argument must be present, because get would
		// return null and reading defaultValue would throw.
		if (arguments.containsKey("RESULT_NAME")) {
			return (ActionResult) arguments.get("RESULT_NAME").defaultValue;
		}
		else {
			return (ActionResult) arguments.get("RESULT_NUMBER").defaultValue;
		}
	}
	
}

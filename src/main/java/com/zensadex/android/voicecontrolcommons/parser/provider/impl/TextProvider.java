/*
 * Rewrites spoken text with the stored text substitutions before returning it. Each stored name,
 * read in name order, is replaced as a whole word, ignoring case, by its substitution. Each
 * replacement runs on the output of the ones before it.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.provider.textsubstitutions.TextSubstitutionsContract;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextProvider implements ResultProvider {

	private final Context context;

	public TextProvider(final Context context, final String type) {

		this.context = context;
	}

	@Override
	public final Result<String> resolve(String arg) {

		Result<String> result = null;
        if (!VoiceTextUtils.isBlank(arg)) {
            final ContentResolver cr = context.getContentResolver();
            final Cursor cursor = cr.query(TextSubstitutionsContract.getContentUri(context), new String[]{"name", "substitution"}, null, null, "name");
            try {
				if (cursor != null) {
					while (cursor.moveToNext()) {
						String name = cursor.getString(0);
						String substitution = cursor.getString(1);
						// Pattern.quote and Matcher.quoteReplacement make both sides literal, so
						// regex characters in a name and "$" or "\" in a substitution are not
						// interpreted.
						arg = arg.replaceAll("(?iu)\\b" + Pattern.quote(name) + "\\b", Matcher.quoteReplacement(substitution));
					}
				}
			}
			finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			// The result name keeps surrounding spaces; the value is trimmed.
			result = new Result<String>(arg, arg.trim());
		}
		return result;
	}
}

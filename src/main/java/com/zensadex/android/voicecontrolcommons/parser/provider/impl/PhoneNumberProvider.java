package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

public class PhoneNumberProvider implements ResultProvider {

	private final Context context;

	public PhoneNumberProvider(final Context context, final String type) {

		this.context = context;
	}

	@Override
	public final Result<String> resolve(final String arg) {

		// Number words become digits, and spaces between digit groups are kept.
		final String prarArg = VoiceTextUtils.convertNumberWordsSimple(context, arg.trim()).trim();
		final String digitsText = VoiceTextUtils.extractDigitsAndSpaces(prarArg).trim();
        final Result<String> result;

        if (!VoiceTextUtils.isBlank(digitsText)) {
			// The display is built from the original text. The name, which is shown and read back,
			// spells the digits one by one; the value keeps them in their spoken groups. Returns
			// null when no digits remain.
			final String display = VoiceTextUtils.filterNumericTokens(context, arg);
			final String digits = VoiceTextUtils.extractDigitsSpaced(digitsText).trim();
			result = new Result<>(display, digits, digitsText);
        }
        else {
            result = null;
        }
		return result;
	}
}

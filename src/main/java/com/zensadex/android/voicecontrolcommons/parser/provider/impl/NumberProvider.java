/*
 * Reads a whole number out of spoken text: number words become digits and leading zeros are
 * dropped. The result pairs a display built from the original text with the digit string and its
 * Long value, or is null when no digits remain.
 */
package com.zensadex.android.voicecontrolcommons.parser.provider.impl;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.parser.provider.Result;
import com.zensadex.android.voicecontrolcommons.parser.provider.ResultProvider;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

public class NumberProvider implements ResultProvider {

	private final Context context;

	public NumberProvider(final Context context, final String type) {

		this.context = context;
	}

	@Override
	public final Result<Long> resolve(final String arg) {

        final String prarArg = VoiceTextUtils.convertNumberWordsSimple(context, arg.trim()).trim();
        final String digitsText = VoiceTextUtils.extractDigitsNoLeadingZeros(prarArg);
        final String display;
        Result<Long> result = null;
        if (!VoiceTextUtils.isBlank(digitsText)) {
            display = VoiceTextUtils.filterDigitTokens(context, arg);
            result = new Result<>(display, digitsText, Long.valueOf(digitsText));
        }
        return result;
	}
}

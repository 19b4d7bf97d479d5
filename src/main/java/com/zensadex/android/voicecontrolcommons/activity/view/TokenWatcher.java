/*
 * After each edit, when tokens exist, it scans the text for PARAM_PATTERN matches. It converts
 * each captured name to constant case using the app locale. If the result equals a token's label
 * and differs from what was typed, the typed name is rewritten in place.
 */
package com.zensadex.android.voicecontrolcommons.activity.view;

import android.text.Editable;
import android.text.TextWatcher;

import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.Locale;
import java.util.regex.Matcher;

final class TokenWatcher implements TextWatcher {
    final ActivationPhraseEditText editText;

    TokenWatcher(ActivationPhraseEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (editText.tokens != null && editText.tokens.length > 0) {
            Locale appLocale = AndroidUtils.getAppLocale(editText.getContext());
            Matcher paramMatcher = ActionUtils.PARAM_PATTERN.matcher(s);

            while (paramMatcher.find()) {
                String paramName = paramMatcher.group(1);
                paramName = ActionUtils.toConstantCase(paramName, appLocale);

                boolean paramFound = false;
                for (Token token : editText.tokens) {
                    // The match is against the token's label, not its name.
                    if (token.label.equals(paramName)) {
                        paramFound = true;
                        break;
                    }
                }

                if (paramFound && !paramName.equals(paramMatcher.group(1))) {
                    s.replace(paramMatcher.start(1), paramMatcher.end(1), paramName);
                    // Editing s makes the matcher's positions stale. The replace fires
                    // afterTextChanged again, which rescans, and the already fixed name now equals
                    // its converted form.
                    break;
                }
            }
        }
    }
}

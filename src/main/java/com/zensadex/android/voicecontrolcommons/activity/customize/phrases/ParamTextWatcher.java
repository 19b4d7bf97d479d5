/*
 * After each edit of a phrase field, rewrites a parameter name typed in the wrong case to the
 * casing of the matching known parameter id. Names are taken from group 1 of
 * ActionUtils.PARAM_PATTERN. Each is turned into constant case with the app locale and compared
 * with the owner's actionParams ids. At most one name is fixed per call, and the change itself
 * triggers the next pass.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.text.Editable;
import android.text.TextWatcher;

import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import java.util.Locale;
import java.util.regex.Matcher;

final class ParamTextWatcher implements TextWatcher {

    final PhrasesFragment owner;

    ParamTextWatcher(PhrasesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // if a typed parameter differs from a known parameter only in casing, use the parameter's own casing
        Locale locale = AndroidUtils.getAppLocale(this.owner.getActivity().getApplicationContext());
        Matcher matcher = ActionUtils.PARAM_PATTERN.matcher(s);
        while(matcher.find()) {
            final String paramName = matcher.group(1);
            // Only a name whose constant-case form equals a known id is changed, so unknown names
            // stay as typed.
            final String expectedName = ActionUtils.toConstantCase(paramName, locale);

            // check against all parameters
            for(final ActionParam param : this.owner.actionParams) {
                if(param.id.equals(expectedName)) {
                    if(!paramName.equals(expectedName)) {
                        // Editing the Editable inside afterTextChanged calls this watcher again,
                        // and that call fixes any later names. Returning avoids match offsets that
                        // the replacement may have shifted.
                        s.replace(matcher.start(1), matcher.end(1), expectedName);
                        return; // modifying the editable changes the matcher groups
                    }
                    else {
                        // This name already has the right casing, so the check moves on to the
                        // next match.
                        break;
                    }
                }
            }
        }
    }

}

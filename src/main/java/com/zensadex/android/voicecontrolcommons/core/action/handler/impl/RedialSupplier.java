/*
 * Captures a phone number and, when createResult is called, places the call through
 * AndroidUtils.placeCall with the action's context, returning that helper's result unchanged.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class RedialSupplier implements ActionHandler2 {

    final RedialAction action;
    final String number;

    RedialSupplier(RedialAction action, String number) {
        this.action = action;
        this.number = number;
    }

    @Override
    public ActionResult createResult() {
        return AndroidUtils.placeCall(action.context, number);
    }
}

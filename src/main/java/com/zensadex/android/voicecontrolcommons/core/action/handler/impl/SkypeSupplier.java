/*
 * Captures a contact and, on createResult, returns whatever the action's resultForContact builds
 * for it. The action's result is therefore computed only when createResult is invoked.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

final class SkypeSupplier implements ActionHandler2 {

    final SkypeAction action;
    final ContactInfo provider;

    SkypeSupplier(SkypeAction action, ContactInfo provider) {
        this.action = action;
        this.provider = provider;
    }

    @Override
    public ActionResult createResult() {
        return action.resultForContact(provider);
    }
}

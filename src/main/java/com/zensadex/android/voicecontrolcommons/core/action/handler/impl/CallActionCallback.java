package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

/**
 * The contact the user chose among several matches: calls it as a single match is called.
 */
final class CallActionCallback implements ActionHandler2 {

    final CallAction action;
    final ContactInfo contact;

    CallActionCallback(CallAction action, ContactInfo contact) {
        this.action = action;
        this.contact = contact;
    }

    @Override
    public ActionResult createResult() {
        return action.callContact(contact);
    }
}

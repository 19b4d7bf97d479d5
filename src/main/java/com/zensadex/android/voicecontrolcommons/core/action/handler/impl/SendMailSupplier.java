/*
 * Captures a contact, subject and body. On createResult it passes them to the action's confirmMail
 * rather than sendMail and returns whatever that produces. SendMailReplySupplier holds the same
 * values but calls sendMail instead.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

final class SendMailSupplier implements ActionHandler2 {

    final SendMailAction action;
    final ContactInfo provider;
    final String subject;
    final String body;

    SendMailSupplier(SendMailAction action, ContactInfo provider, String subject, String body) {
        this.action = action;
        this.provider = provider;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public ActionResult createResult() {
        return action.confirmMail(provider, subject, body);
    }
}

/*
 * Captures a contact, subject and body. On createResult it hands them to the action's sendMail and
 * returns its result. It differs from SendMailSupplier only in calling sendMail rather than
 * confirmMail, so choosing this class chooses that path.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

final class SendMailReplySupplier implements ActionHandler2 {

    final SendMailAction action;
    final ContactInfo provider;
    final String subject;
    final String body;

    SendMailReplySupplier(SendMailAction action, ContactInfo provider, String subject, String body) {
        this.action = action;
        this.provider = provider;
        this.subject = subject;
        this.body = body;
    }

    @Override
    public ActionResult createResult() {
        return action.sendMail(provider, subject, body);
    }
}

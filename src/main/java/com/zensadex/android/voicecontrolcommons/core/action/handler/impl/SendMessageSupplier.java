/*
 * Captures a contact, message text, the original request and its callback. On createResult it
 * forwards them, with the action's context, to ListUtils.sendMessageTo and returns that call's
 * result.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.util.ListUtils;

final class SendMessageSupplier implements ActionHandler2 {

    final SendMessageAction action;
    final ContactInfo provider;
    final String message;
    final Action params;
    final ActionCallback callback;

    SendMessageSupplier(SendMessageAction action, ContactInfo provider, String message, Action params, ActionCallback callback) {
        this.action = action;
        this.provider = provider;
        this.message = message;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public ActionResult createResult() {
        // Only the contact's name and number are taken from provider, and both are read when
        // createResult runs, not when the supplier was built.
        return ListUtils.sendMessageTo(action.context, provider.name, provider.number, message, params, callback);
    }
}

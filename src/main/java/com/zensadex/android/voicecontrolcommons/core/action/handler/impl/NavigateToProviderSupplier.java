/*
 * Holds a contact together with the request and callback. When createResult runs, a place search
 * is started from that contact's stored address.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionHandler2;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

final class NavigateToProviderSupplier implements ActionHandler2 {

    final NavigateToAction action;
    final Action params;
    final ActionCallback callback;
    final ContactInfo provider;

    NavigateToProviderSupplier(NavigateToAction action, Action params, ActionCallback callback, ContactInfo provider) {
        this.action = action;
        this.params = params;
        this.callback = callback;
        this.provider = provider;
    }

    @Override
    public ActionResult createResult() {
        // The search uses the contact's address rather than the spoken name.
        return action.searchPlaces(params, callback, provider.address);
    }
}

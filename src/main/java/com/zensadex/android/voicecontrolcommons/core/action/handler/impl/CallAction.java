/*
 * Calls a contact resolved by the parser. With exactly one contact, handle goes straight to
 * callContact. Otherwise it returns a MULTIPLE result that lists the parser's choices, with one
 * CallActionCallback per contact. callContact returns an OK result naming the contact and attaches
 * a SpeakerphoneCallCallback as the post action.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallAction extends BaseActionHandler {

    /**
     * Package-private, so code in the same package can reach it; used here for string resources.
     */
    final Context context;

    public CallAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        if (!parsedParameters.containsKey("CONTACT"))
            return findParameter(action, "CONTACT");
        final VariableSpec contactSpec = parsedParameters.get("CONTACT");
        // This is an unchecked cast to a list of contacts. Only a size of exactly 1 takes the
        // direct path; an empty list goes to the choice branch and produces no next results.
        final List<ContactInfo> contacts = (List<ContactInfo>) contactSpec.defaultValue;
        if (contacts.size() == 1) {
            return callContact(contacts.get(0));
        } else {
            // show all contacts to select the one to call with a callback
            final List<ActionResult> nextActions = new ArrayList<>(contacts.size());
            // nextActions follows the order of the contact list, one OK/BACK result per contact.
            for (ContactInfo contact : contacts) {
                final ActionResult newAction = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
                newAction.postAction = new CallActionCallback(this, contact);
                nextActions.add(newAction);
            }
            ActionResult contactResponse = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
            // The message, hint and choices come from the parser's description and values, so a
            // choice maps to the right callback only if the values list uses the same order as the
            // contacts.
            contactResponse.message = MultipleResultAction.buildResultsMessage(context, contactSpec.description, contactSpec.values);
            contactResponse.hint = contactSpec.description;
            contactResponse.followUps = contactSpec.values;
            contactResponse.nextResults = nextActions;
            return contactResponse;
        }
    }

    /**
     * Places no call itself: it attaches a SpeakerphoneCallCallback for the contact as the post
     * action, together with a message naming the contact.
     */
    ActionResult callContact(ContactInfo contact) {
        final SpeakerphoneCallCallback callback = new SpeakerphoneCallCallback(this, contact);
        final ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
        result.message = context.getString(R.string.action_call_message, contact.name);
        result.postAction = callback;
        return result;
    }

}

/*
 * Prepares a Skype call to a contact given in the CONTACT variable. Without that variable the base
 * class's findParameter produces the result. With exactly one contact, resultForContact returns an
 * OK result carrying a SkypeCallSupplier as its post action; otherwise a MULTIPLE result offers
 * one follow-up per contact, each holding a SkypeSupplier. No call is placed inside handle itself.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SkypeAction extends BaseActionHandler
{
    final Context context;

    public SkypeAction(Context context)
    {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> variables, ActionCallback callback, Action lastAction)
    {
        // initialize result
        ActionResult result;

        // check, if the contact variable is given
        if (!variables.containsKey("CONTACT"))
        {
            // if there's no preset variable given
            result = findParameter(action, "CONTACT");
        }
        else
        {
            // get contact variable spec
            VariableSpec variableSpec = variables.get("CONTACT");

            // defaultValue must be a List of ContactInfo; the cast checks only the raw List type,
            // so a wrong element type fails later when a contact is read.
            @SuppressWarnings("unchecked")
            List<ContactInfo> contacts = (List<ContactInfo>)variableSpec.defaultValue;

            if (contacts.size() == 1)
            {
                result = resultForContact(contacts.get(0));
            }
            else
            {
                // generate follow ups
                List<ActionResult> followUps = new ArrayList<>(contacts.size());

                // Any count other than one lands here, so an empty list also yields a MULTIPLE
                // result with no next results. Each entry is an OK result that goes BACK and holds
                // its contact in a SkypeSupplier, added in the order of the contact list.
                for (ContactInfo contact : contacts)
                {
                    ActionResult contactResult = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
                    contactResult.postAction = new SkypeSupplier(this, contact);
                    followUps.add(contactResult);
                }

                result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);

                // The prompt and the follow-up choices come from the variable spec's description
                // and values, while nextResults carries the per-contact results built above.
                result.message = MultipleResultAction.buildResultsMessage(context, variableSpec.description, variableSpec.values);
                result.hint = variableSpec.description;
                result.followUps = variableSpec.values;
                result.nextResults = followUps;
            }
        }

        return result;
    }

    ActionResult resultForContact(ContactInfo contact)
    {
        SkypeCallSupplier skypeSupplier = new SkypeCallSupplier(this, contact);

        // build result, information to user and post action
        ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE);
        result.message = context.getString(R.string.action_skype_message, contact.name);
        result.postAction = skypeSupplier;

        return result;
    }
}

/*
 * Sends a text message to one or more contacts once both the CONTACT and MESSAGE arguments are
 * present. A single contact is messaged at once through ListUtils.sendMessageTo. Several contacts
 * produce a MULTIPLE result to choose from, and each choice holds a SendMessageSupplier that
 * defers sending to that contact.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;

import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.handler.impl.special.MultipleResultAction;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.parser.provider.impl.ContactInfo;
import com.zensadex.android.voicecontrolcommons.util.ListUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendMessageAction extends BaseActionHandler {

  final Context context;

  public SendMessageAction(Context context) {
    this.context = context;
  }

  @Override
  public final ActionResult handle(
      Action action,
      Map<String, VariableSpec> args,
      ActionCallback callback,
      Action parent) {

    // Arguments are requested one at a time with CONTACT first, so MESSAGE is asked for only after
    // a contact is known.
    if (!args.containsKey("CONTACT")) {
      return findParameter(action, "CONTACT");
    } else if (!args.containsKey("MESSAGE")) {
      return findParameter(action, "MESSAGE");
    } else {

      VariableSpec contactsSpec = args.get("CONTACT");
      @SuppressWarnings("unchecked")
      List<ContactInfo> contacts = (List<ContactInfo>) contactsSpec.defaultValue;
      String text = (String) args.get("MESSAGE").defaultValue;

      // The CONTACT value is a list, so a single match needs no choice, and its number is used as
      // the address.
      if (contacts.size() == 1) {

        ContactInfo target = contacts.get(0);
        return ListUtils.sendMessageTo(
            context, target.name, target.number, text, action, callback);
      } else {

        List<ActionResult> nextResults = new ArrayList<>(contacts.size());

        // There is one entry per contact in list order. For example, three contacts give three OK
        // results with a BACK follow-up, and each one sends only to its own contact.
        for (ContactInfo c : contacts) {
          ActionResult result = new ActionResult(ResultStatus.OK, ResultFollowUp.BACK);
          result.postAction = new SendMessageSupplier(this, c, text, action, callback);
          nextResults.add(result);
        }

        ActionResult result = new ActionResult(ResultStatus.MULTIPLE, ResultFollowUp.THIS);
        result.message =
            MultipleResultAction.buildResultsMessage(
                context, contactsSpec.description, contactsSpec.values);
        result.hint = contactsSpec.description;
        // The spoken choices come from contactsSpec.values, while nextResults follows the contact
        // list.
        result.followUps = contactsSpec.values;
        result.nextResults = nextResults;
        return result;
      }
    }
  }
}

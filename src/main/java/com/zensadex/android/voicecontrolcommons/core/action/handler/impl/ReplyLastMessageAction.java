/*
 * Replies to the sender of the newest message. Once a MESSAGE argument is present, it reads the
 * address of the most recent row at ListUtils.MESSAGES_URI and looks that address up in the
 * contacts provider for a display name. It then passes the name, address and text to
 * ListUtils.sendMessageTo. Each of the two nested cursors is closed in its own finally block. When
 * no row exists, it returns an OK result with a notice and a PARENT follow-up instead of sending.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.ListUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Map;

public class ReplyLastMessageAction extends BaseActionHandler {

    private final Context context;

    public ReplyLastMessageAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(
            Action action,
            Map<String, VariableSpec> args,
            ActionCallback callback,
            Action parent) {

        // Without MESSAGE no query runs; the handler returns whatever findParameter builds to
        // obtain that argument.
        if (!args.containsKey("MESSAGE")) {
            return findParameter(action, "MESSAGE");
        } else {

            String msg = (String) args.get("MESSAGE").defaultValue;

            ContentResolver contentResolver = context.getContentResolver();
            // Only the address column is read, and the sort order "date desc" with "limit 1"
            // appended asks for just the newest row.
            Cursor smsQuery =
                    contentResolver.query(
                            ListUtils.MESSAGES_URI,
                            new String[] {"address"},
                            null,
                            null,
                            "date desc limit 1");

            try {

                // The count check skips an empty result, and on a fresh cursor moveToNext moves to
                // the first row.
                if ((smsQuery.getCount() > 0) && (smsQuery.moveToNext())) {

                    String number = smsQuery.getString(smsQuery.getColumnIndex("address"));

                    // This is computed before the lookup so it can stand in as the name when the
                    // number matches no contact.
                    final String fallbackName = VoiceTextUtils.extractDigitsSpaced(number);
                    String contactName;
                    Cursor contactQuery =
                            contentResolver.query(
                                    Uri.withAppendedPath(
                                            PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                                    new String[] {PhoneLookup.DISPLAY_NAME},
                                    null,
                                    null,
                                    null);

                    try {
                        // Only the first matching contact's display name is used.
                        if (contactQuery.moveToNext()) {
                            contactName =
                                    contactQuery.getString(
                                            contactQuery.getColumnIndex(
                                                    PhoneLookup.DISPLAY_NAME));
                        } else {
                            contactName = fallbackName;
                        }
                    } finally {
                        // The lookup cursor is released even if reading the name throws, and
                        // always before sendMessageTo runs.
                        contactQuery.close();
                    }

                    return ListUtils.sendMessageTo(
                            context, contactName, number, msg, action, callback);
                }
                // Reached when the query finds no rows; the outer finally still closes smsQuery.
                return new ActionResult(
                        ResultStatus.OK,
                        ResultFollowUp.PARENT,
                        context.getString(R.string.action_reply_last_message_no_sms));
            } finally {
                smsQuery.close();
            }
        }
    }
}

/*
 * Saves a spoken note to Evernote through a session from EvernoteAuth.createClient. handle checks
 * the login first and then requires TITLE and NOTE in that order. Only with both values present
 * does it call saveNote, which checks network connectivity, wraps the escaped text in an ENML
 * document, and creates the note through the session's note store.
 */
package com.zensadex.android.voicecontrolcommons.core.action.handler.impl;

import android.content.Context;
import android.text.TextUtils;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.handler.BaseActionHandler;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionResult;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ActionCallback;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultFollowUp;
import com.zensadex.android.voicecontrolcommons.core.action.handler.ResultStatus;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.parser.VariableSpec;
import com.zensadex.android.voicecontrolcommons.util.EvernoteAuth;
import com.zensadex.android.voicecontrolcommons.util.MailSettings;

import java.util.Map;

public class AddNoteAction extends BaseActionHandler {

    /**
     * Supplies the session, the connectivity check and the message strings.
     */
    private final Context context;

    public AddNoteAction(Context context) {
        this.context = context;
    }

    @Override
    public final ActionResult handle(Action action, Map<String, VariableSpec> parsedParameters, ActionCallback actionCallback, Action parent) {
        ActionResult result;
        // A new session is created on every call, and its login state gates everything after it.
        com.evernote.client.oauth.android.EvernoteSession evernoteSession = EvernoteAuth.createClient(context);
        // When isLoggedIn() is false the account error is returned first, so the title and note are
        // never asked for.
        if (!evernoteSession.isLoggedIn()) {
            result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_add_note_msg_no_account));
        } else if (!parsedParameters.containsKey("TITLE")) {
            result = findParameter(action, "TITLE");
        } else if (!parsedParameters.containsKey("NOTE")) {
            result = findParameter(action, "NOTE");
        } else {
            // The previous branch guarantees that TITLE is present, so the title comes from its
            // default value.
            String noteTitle = parsedParameters.containsKey("TITLE") ? (String) parsedParameters.get("TITLE").defaultValue : null;
            String noteContent = (String) parsedParameters.get("NOTE").defaultValue;
            result = saveNote(evernoteSession, noteTitle, noteContent);
        }
        return result;
    }

    private ActionResult saveNote(com.evernote.client.oauth.android.EvernoteSession evernoteSession,
                                  String noteTitle,
                                  String content) {
        ActionResult result;
        try {
            // Returns internetRequiredResult, before any note is built, whenever
            // MailSettings.isNetworkConnected is false.
            if (!(MailSettings.isNetworkConnected(context))) {
                return internetRequiredResult(context);
            }
            // The note store client is created only after the connectivity check has passed.
            com.evernote.edam.notestore.NoteStore.Client noteStore = evernoteSession.createNoteStore();
            com.evernote.edam.type.Note note = new com.evernote.edam.type.Note();
            note.setTitle(noteTitle);
            // Spoken text is HTML-escaped so that characters such as < and & cannot break the
            // en-note markup. For example, "a & b" becomes "a &amp; b".
            note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                    "<en-note>" +
                    TextUtils.htmlEncode(content) +
                    "</en-note>");
            // The note is sent with the session's auth token; the returned note is not used.
            noteStore.createNote(evernoteSession.getAuthToken(), note);
            result = new ActionResult(ResultStatus.OK, ResultFollowUp.NONE, context.getString(R.string.action_add_note_msg_success_added));
        } catch (com.evernote.edam.error.EDAMUserException ete) {
            // Only AUTH_EXPIRED becomes an invalid-account message. Any other user error is
            // wrapped in a RuntimeException, which the catch block below does not intercept,
            // because sibling catch blocks do not cover each other.
            if (ete.getErrorCode() == com.evernote.edam.error.EDAMErrorCode.AUTH_EXPIRED) {
                result = new ActionResult(ResultStatus.ERROR, ResultFollowUp.NONE, context.getString(R.string.action_add_note_msg_invalid_account));
            } else {
                throw new RuntimeException(ete);
            }
        } catch (Exception e) {
            // Every other failure reaches the caller as an unchecked RuntimeException that wraps
            // the original exception.
            throw new RuntimeException(e);
        }
        return result;
    }

}

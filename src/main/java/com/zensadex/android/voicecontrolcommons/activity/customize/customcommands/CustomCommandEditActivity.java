/*
 * Edits a simple custom command, made of a name, a list of trigger phrases and a list of replies,
 * all stored through a content provider. onCreate builds one editable row per phrase or reply and,
 * for an existing command, loads its rows using the id taken from the last segment of commandUri.
 * The Phrase and Reply lists and the row views in the two containers must stay in the same order,
 * because pruning removes views by list index. The changed flag decides whether leaving asks for
 * confirmation. Save validates, then reconciles the stored rows with the lists; delete removes
 * child rows before the command row.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.RepliesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomCommandEditActivity extends ActionBarActivity {
    protected EditText nameEdit;
    protected ViewGroup replyContainer;
    protected View addReplyButton;
    protected ViewGroup phraseContainer;
    protected View addPhraseButton;

    /**
     * Set once edits were made; confirmExit shows the discard dialog only when it is true, and
     * onCreate clears it on a fresh start.
     */
    protected boolean changed;
    /**
     * Replies in on-screen order; entry i must match child i of replyContainer, because
     * updateReplyAddButton removes views by list index.
     */
    protected ArrayList<Reply> replies = new ArrayList<Reply>();
    /**
     * Phrases in on-screen order; entry i must match child i of phraseContainer for the same
     * reason as replies.
     */
    protected ArrayList<Phrase> phrases = new ArrayList<Phrase>();
    /**
     * Source of ids for the row EditTexts; incrementAndGet hands out 1, 2, 3 and so on, so no two
     * rows in this activity share an id.
     */
    protected AtomicInteger viewIdGenerator = new AtomicInteger();
    /**
     * uuid of the row to refocus when rows are rebuilt, and the blank row to keep when duplicate
     * blanks are pruned; null means none.
     */
    protected UUID focusedItemId = null;

    /**
     * Content URI of the command being edited, whose last path segment is its id; null means a new
     * command, which selects the create title and hides Delete.
     */
    protected Uri commandUri = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        if (commandUri != null) {
            setTitle(R.string.title_customize_command_edit_simple);
        } else {
            setTitle(R.string.title_customize_command_create_simple);
        }

        setContentView(R.layout.commons_customize_commands_details_simple);

        addPhraseButton.setOnClickListener(new AddCommandClickListener(this));
        addReplyButton.setOnClickListener(new AddReplyClickListener(this));

        // Rebuilds a row for each item already in the lists; on a fresh start the lists are filled
        // from the provider in the branch below instead.
        for (Reply reply : replies) {
            addReplyView(reply, false);
        }
        for (Phrase phrase : phrases) {
            addPhraseView(phrase, false);
        }

        // The provider is read only when there is no saved state, so loading happens once per
        // fresh start.
        if (savedInstanceState == null) {
            changed = false;
            if (commandUri != null) {
                // For a URI ending in /42 this gives "42", which fetches the name row and filters
                // phrases and replies by command_id.
                String commandId = commandUri.getLastPathSegment();
                ContentResolver contentResolver = getContentResolver();
                Cursor cursor = contentResolver.query(Uri.withAppendedPath(CommandsContract.getCommandsUri(this), commandId), new String[]{"name"}, null, null, null);
                try {
                    // Only the first row is read; if the command row is missing, the name field
                    // stays empty.
                    if (cursor.moveToNext()) {
                        nameEdit.setText(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                }
                cursor = contentResolver.query(PhrasesContract.getPhrasesUri(this), new String[]{"_id", "phrase"}, "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        // A non-null recordId marks the phrase as already stored, so save updates
                        // that row instead of inserting a new one.
                        Phrase phrase = new Phrase();
                        phrase.recordId = cursor.getLong(0);
                        phrase.text = cursor.getString(1);
                        phrases.add(phrase);
                        addPhraseView(phrase, false);
                    }
                } finally {
                    cursor.close();
                }
                cursor = contentResolver.query(RepliesContract.getRepliesUri(this), new String[]{"_id", "reply"}, "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        Reply reply = new Reply();
                        reply.recordId = cursor.getLong(0);
                        reply.text = cursor.getString(1);
                        replies.add(reply);
                        addReplyView(reply, false);
                    }
                } finally {
                    cursor.close();
                }
            }

            // An empty list, as with a new command, gets one blank row so there is always a field
            // to type into.
            if (replies.isEmpty()) {
                Reply reply = new Reply();
                replies.add(reply);
                addReplyView(reply, false);
            }
            if (phrases.isEmpty()) {
                Phrase phrase = new Phrase();
                phrases.add(phrase);
                addPhraseView(phrase, false);
            }
        }

        // Added after the name is loaded, so filling it from the provider does not count as a
        // change.
        nameEdit.addTextChangedListener(new ModifiedTextWatcher(this));

        // Runs last so the add buttons reflect the rows just built: each button is hidden while
        // its list has a blank row.
        updateReplyAddButton();
        updatePhraseAddButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.commons_customize_item_edit_menu, menu);
        // Delete is offered only for an existing command.
        menu.findItem(R.id.optMenuDelete).setVisible(commandUri != null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same confirmation as Cancel and Up.
        confirmExit();
    }

    /**
     * Save writes the command row first. It then deletes stored phrases and replies that are no
     * longer in the lists or are now blank, and finally inserts or updates the non-blank ones.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.optMenuSave) {
            handled = true;
            // On invalid input, validateInput has already shown a toast and focused the field, and
            // nothing is written; handled stays true so the item is consumed.
            if (validateInput()) {
                String commandId = null;
                ContentResolver contentResolver = getContentResolver();
                if (commandUri != null) {
                    commandId = commandUri.getLastPathSegment();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", nameEdit.getText().toString());
                    contentValues.put("type", Integer.valueOf(0));
                    contentResolver.update(commandUri, contentValues, null, null);
                } else {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("name", nameEdit.getText().toString());
                    contentValues.put("type", Integer.valueOf(0));
                    // A new command's id comes from the URI returned by insert and is then used as
                    // command_id for its phrases and replies.
                    commandId = contentResolver.insert(CommandsContract.getCommandsUri(this), contentValues).getLastPathSegment();
                }

                // A stored phrase survives only if some list entry has its recordId and non-blank
                // text; for example, with stored ids 5 and 6, where the list holds 5 as "lights
                // on" and 6 blank, only row 6 is deleted.
                Cursor cursor = contentResolver.query(PhrasesContract.getPhrasesUri(this), new String[]{"_id"}, "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        boolean exists = false;
                        for (Phrase phrase : phrases) {
                            // recordId is a Long that is unboxed for the == comparison with a
                            // long, so the null check has to come first.
                            if (phrase.recordId != null && phrase.recordId == id && !VoiceTextUtils.isBlank(phrase.text)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            contentResolver.delete(Uri.withAppendedPath(PhrasesContract.getPhrasesUri(this), Long.toString(id)), null, null);
                        }
                    }
                } finally {
                    cursor.close();
                }


                // Same reconciliation for replies: stored rows with no matching non-blank reply
                // are deleted.
                cursor = contentResolver.query(RepliesContract.getRepliesUri(this), new String[]{"_id"}, "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(0);
                        boolean exists = false;
                        for (Reply reply : replies) {
                            if (reply.recordId != null && reply.recordId == id && !VoiceTextUtils.isBlank(reply.text)) {
                                exists = true;
                                break;
                            }
                        }
                        if (!exists) {
                            contentResolver.delete(Uri.withAppendedPath(RepliesContract.getRepliesUri(this), Long.toString(id)), null, null);
                        }
                    }
                } finally {
                    cursor.close();
                }

                // Blank phrases are skipped: a stored blank one was deleted above, and a new blank
                // one is never inserted.
                for (Phrase phrase : phrases) {
                    if (!VoiceTextUtils.isBlank(phrase.text)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("command_id", commandId);
                        contentValues.put("phrase", phrase.text);
                        // Entries without a recordId are inserted; the others overwrite their own
                        // row, addressed by id.
                        if (phrase.recordId == null) {
                            contentResolver.insert(PhrasesContract.getPhrasesUri(this), contentValues);
                        } else {
                            contentResolver.update(Uri.withAppendedPath(PhrasesContract.getPhrasesUri(this), phrase.recordId.toString()), contentValues, null, null);
                        }
                    }
                }

                for (Reply reply : replies) {
                    if (!VoiceTextUtils.isBlank(reply.text)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("command_id", commandId);
                        contentValues.put("reply", reply.text);
                        if (reply.recordId == null) {
                            contentResolver.insert(RepliesContract.getRepliesUri(this), contentValues);
                        } else {
                            contentResolver.update(Uri.withAppendedPath(RepliesContract.getRepliesUri(this), reply.recordId.toString()), contentValues, null, null);
                        }
                    }
                }

                Toast.makeText(this, R.string.message_customize_command_saved, Toast.LENGTH_LONG).show();
                finish();
            }
        } else if (item.getItemId() == R.id.optMenuCancel || item.getItemId() == android.R.id.home) {
            confirmExit();
        } else if (item.getItemId() == R.id.optMenuDelete) {
            // Nothing is removed here; the dialog only asks, and any removal waits for its
            // positive listener.
            AndroidUtils.createConfirmDialog(this, getString(R.string.title_warning),
                    getString(R.string.message_customize_remove_current_command),
                    new ExitConfirmListener(this), null);
            handled = true;
        }

        // Items not matched above, such as other menu entries, go to the superclass.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Removes the replies, phrases and variables with this command_id first and the command row
     * last, then finishes; for an unsaved command it does nothing.
     */
    void deleteCommand() {
        ContentResolver contentResolver = getContentResolver();
        if (commandUri != null) {
            String commandId = commandUri.getLastPathSegment();
            contentResolver.delete(RepliesContract.getRepliesUri(this), "command_id = ?", new String[]{commandId});
            contentResolver.delete(PhrasesContract.getPhrasesUri(this), "command_id = ?", new String[]{commandId});
            contentResolver.delete(VariablesContract.getVariablesUri(this), "command_id = ?", new String[]{commandId});
            contentResolver.delete(Uri.withAppendedPath(CommandsContract.getCommandsUri(this), commandId), null, null);
            Toast.makeText(this, R.string.message_customize_command_removed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Finishes at once when nothing changed; otherwise it asks before discarding the edits.
     */
    private void confirmExit() {
        if (changed) {
            AndroidUtils.createConfirmDialog(this, getString(R.string.title_warning),
                    getString(R.string.message_customize_discard_changes),
                    new DiscardChangesListener2(this), null);
        } else {
            finish();
        }
    }

    /**
     * Checks name, then phrases, then replies, then name uniqueness, and stops at the first
     * failure with a toast and focus on that field. A list counts as empty only if it has no entry
     * or a single blank one, so two rows with one blank pass.
     */
    private boolean validateInput() {
        boolean valid;

        if (VoiceTextUtils.isBlank(nameEdit.getText().toString())) {
            Toast.makeText(this, R.string.error_customize_command_name_required, Toast.LENGTH_LONG).show();
            focusEditText(nameEdit);
            valid = false;
        } else if (phrases.isEmpty() || (phrases.size() == 1 && VoiceTextUtils.isBlank(phrases.get(0).text))) {
            Toast.makeText(this, R.string.error_customize_command_phrases_required, Toast.LENGTH_LONG).show();
            if (phrases.isEmpty()) {
                // With no phrase rows, a blank one is added and focused; passing true also appends
                // it to phrases.
                addPhraseView(new Phrase(), true);
            } else {
                focusEditText(phrases.get(0).editText);
            }
            valid = false;
        } else if (replies.isEmpty() || (replies.size() == 1 && VoiceTextUtils.isBlank(replies.get(0).text))) {
            Toast.makeText(this, R.string.error_customize_command_simple_reply_required, Toast.LENGTH_LONG).show();
            if (replies.isEmpty()) {
                addReplyView(new Reply(), true);
            } else {
                focusEditText(replies.get(0).editText);
            }
            valid = false;
        } else {
            valid = true;
            ContentResolver contentResolver = getContentResolver();
            String selection;
            String[] selectionArgs;
            if (commandUri != null) {
                // The SQL trims and lower-cases both sides, so " Lights " clashes with "lights";
                // excluding the command's own _id lets an unchanged name be saved again.
                selection = "LOWER(TRIM(name)) = LOWER(TRIM(?)) and _id != ?";
                selectionArgs = new String[]{nameEdit.getText().toString(), commandUri.getLastPathSegment()};
            } else {
                selection = "LOWER(TRIM(name)) = LOWER(TRIM(?))";
                selectionArgs = new String[]{nameEdit.getText().toString()};
            }
            Cursor cursor = contentResolver.query(CommandsContract.getCommandsUri(this),
                    new String[]{"_id"},
                    selection,
                    selectionArgs, null);
            // A null cursor skips the duplicate check and leaves the input valid.
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        Toast.makeText(this, R.string.error_customize_custom_command_duplicated, Toast.LENGTH_LONG).show();
                        nameEdit.requestFocus();
                        valid = false;
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        return valid;
    }

    /**
     * Focus is requested through post, so it runs on a later pass of the UI message queue after a
     * row that was just added is attached.
     */
    private void focusEditText(EditText editText) {
        editText.post(new RequestFocusRunnable(this, editText));
    }

    @SuppressLint("InflateParams")
    void addPhraseView(final Phrase phrase, boolean requestFocus) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View phraseView = inflater.inflate(R.layout.commons_editable_list_item, null);
        View removeButton = phraseView.findViewById(R.id.imgItemRemove);
        EditText phraseEdit = (EditText) phraseView.findViewById(R.id.txtItem);
        // Gives each row's EditText its own id instead of the txtItem id shared by every inflated
        // row.
        phraseEdit.setId(viewIdGenerator.incrementAndGet());
        phraseEdit.setText(phrase.text);
        phraseEdit.setOnFocusChangeListener(new PhraseFocusListener2(this, phrase));
        phraseEdit.addTextChangedListener(new PhraseTextWatcher2(this, phrase, phraseView, removeButton));
        // Added after setText, so loading the text does not mark the command changed.
        phraseEdit.addTextChangedListener(new ModifiedTextWatcher(this));
        phrase.editText = phraseEdit;

        if (focusedItemId != null && focusedItemId.equals(phrase.uuid)) {
            focusEditText(phraseEdit);
        } else {
            if (requestFocus) {
                phrases.add(phrase);
                focusEditText(phraseEdit);
                updatePhraseAddButton();
            }
        }
        removeButton.setOnClickListener(new RemovePhraseClickListener2(this, phraseView, phrase));
        // Blank rows hide the remove button; INVISIBLE keeps its space, so the row layout does not
        // shift when it appears.
        if (VoiceTextUtils.isBlank(phrase.text)) {
            removeButton.setVisibility(View.INVISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
        }
        phraseContainer.addView(phraseView);
    }

    @SuppressLint("InflateParams")
    void addReplyView(final Reply reply, boolean requestFocus) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View replyView = inflater.inflate(R.layout.commons_editable_list_item, null);
        View removeButton = replyView.findViewById(R.id.imgItemRemove);
        EditText replyEdit = (EditText) replyView.findViewById(R.id.txtItem);
        replyEdit.setId(viewIdGenerator.incrementAndGet());
        replyEdit.setText(reply.text);
        replyEdit.setOnFocusChangeListener(new ReplyFocusListener(this, reply));
        replyEdit.addTextChangedListener(new CommandTextWatcher(this, reply, replyView, removeButton));
        replyEdit.addTextChangedListener(new ModifiedTextWatcher(this));
        reply.editText = replyEdit;
        if (focusedItemId != null && focusedItemId.equals(reply.uuid)) {
            focusEditText(replyEdit);
        } else {
            if (requestFocus) {
                replies.add(reply);
                focusEditText(replyEdit);
                updateReplyAddButton();
            }
        }
        removeButton.setOnClickListener(new RemoveReplyClickListener(this, replyView, reply));
        if (VoiceTextUtils.isBlank(reply.text)) {
            removeButton.setVisibility(View.INVISIBLE);
        } else {
            removeButton.setVisibility(View.VISIBLE);
        }
        replyContainer.addView(replyView);
    }

    // Keeps at most one empty phrase and shows the add button only when no phrase is empty.
    final void updatePhraseAddButton() {
        boolean enabled = true;
        Phrase previusEmptyPhrase = null;
        for (Phrase phrase : phrases) {
            // When a second blank entry is found, one of the two is removed: the later one if the
            // first is the focused row, otherwise the first, so the row being typed in stays. For
            // example, with blanks at 1 and 3 and row 1 focused, index 3 goes. The break allows
            // only one removal per call.
            if (VoiceTextUtils.isBlank(phrase.text)) {
                if (previusEmptyPhrase == null) {
                    previusEmptyPhrase = phrase;
                    enabled = false;
                } else {
                    if (previusEmptyPhrase.uuid.equals(focusedItemId)) {
                        int index = phrases.indexOf(phrase);
                        // The list index is used as the container child index, which holds only
                        // while both keep the same order; the view goes first, while the index is
                        // still valid.
                        phraseContainer.removeViewAt(index);
                        phrases.remove(phrase);
                    } else {
                        int index = phrases.indexOf(previusEmptyPhrase);
                        phraseContainer.removeViewAt(index);
                        phrases.remove(previusEmptyPhrase);
                    }
                    enabled = false;
                    break;
                }
            }
        }
        if (enabled) {
            addPhraseButton.setVisibility(View.VISIBLE);
        } else {
            addPhraseButton.setVisibility(View.GONE);
        }
    }

    // Keeps at most one empty reply and shows the add button only when no reply is empty.
    final void updateReplyAddButton() {
        boolean enabled = true;
        Reply previusEmptyReply = null;
        for (Reply reply : replies) {
            if (VoiceTextUtils.isBlank(reply.text)) {
                if (previusEmptyReply == null) {
                    previusEmptyReply = reply;
                    enabled = false;
                } else {
                    if (previusEmptyReply.uuid.equals(focusedItemId)) {
                        int index = replies.indexOf(reply);
                        replyContainer.removeViewAt(index);
                        replies.remove(reply);
                    } else {
                        int index = replies.indexOf(previusEmptyReply);
                        replyContainer.removeViewAt(index);
                        replies.remove(previusEmptyReply);
                    }
                    enabled = false;
                    break;
                }
            }
        }
        if (enabled) {
            addReplyButton.setVisibility(View.VISIBLE);
        } else {
            addReplyButton.setVisibility(View.GONE);
        }
    }
}

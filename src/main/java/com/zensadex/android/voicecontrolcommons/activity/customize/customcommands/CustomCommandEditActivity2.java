/*
 * Edits one custom voice command: a name, a task name, activation phrases and variables, held in
 * the phrases and variables lists and shown as rows in phrasesContainer and variablesContainer.
 * For a stored command, onCreate reads these from the commands, phrases and variables content
 * providers; a new command starts with one blank phrase. The listener classes call back into
 * addPhraseRow, updateAddPhraseButton, refreshPhraseTokens and saveVariable to keep the lists, the
 * rows and the phrase placeholder tokens in step. Saving validates first, then writes the command
 * row, deletes stored children that are no longer in memory and inserts or updates the rest;
 * hasChanges decides whether leaving asks before discarding.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.view.ActivationPhraseEditText;
import com.zensadex.android.voicecontrolcommons.activity.view.Token;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.CommandsContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.PhrasesContract;
import com.zensadex.android.voicecontrolcommons.provider.customcommands.VariablesContract;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

public class CustomCommandEditActivity2 extends ActionBarActivity {

    /**
     * Task to run, read from the command row on load or taken from the result in onActivityResult;
     * it must be non-blank to save.
     */
    protected String taskName;
    /**
     * Consulted by confirmExit, which asks before discarding only when it is true; onCreate clears
     * it on a fresh start before loading.
     */
    protected boolean hasChanges;
    protected EditText nameField;
    protected TextView taskNameView;
    protected ImageButton pickTaskButton;
    protected View addVariableButton;
    protected View addPhraseButton;
    /**
     * Child order must match the order of phrases, because updateAddPhraseButton removes rows by
     * list index.
     */
    protected ViewGroup variablesContainer;
    protected ViewGroup phrasesContainer;
    /**
     * Each CommandReply maps to provider columns as text to name, label to type, selected to
     * disambiguate, enabled to mandatory and value to query, both when loading and when saving.
     */
    protected ArrayList<CommandReply> variables = new ArrayList<CommandReply>();
    protected ArrayList<CommandPhrase> phrases = new ArrayList<CommandPhrase>();
    /**
     * Source of distinct view ids for phrase fields; see addPhraseRow.
     */
    protected AtomicInteger idCounter = new AtomicInteger();
    /**
     * Compared with phrase ids to decide which rebuilt row takes focus and which blank phrase
     * updateAddPhraseButton keeps.
     */
    protected UUID focusedPhraseId = null;
    /**
     * Null while creating a new command; otherwise its last path segment is the command id, used
     * as command_id for phrase and variable rows.
     */
    protected Uri commandUri = null;

    /**
     * Removes the command's phrase and variable rows by command_id before the command row itself,
     * then shows a toast and closes; with no commandUri nothing is deleted and the screen stays
     * open.
     */
    final void deleteCommand() {
        ContentResolver cr = getContentResolver();
        if (commandUri != null) {
            String commandId = commandUri.getLastPathSegment();
            cr.delete(VariablesContract.getVariablesUri(this), "command_id = ?", new String[]{commandId});
            cr.delete(PhrasesContract.getPhrasesUri(this), "command_id = ?", new String[]{commandId});
            cr.delete(VariablesContract.getVariablesUri(this), "command_id = ?", new String[]{commandId});
            cr.delete(Uri.withAppendedPath(CommandsContract.getCommandsUri(this), commandId), null, null);
            Toast.makeText(this, R.string.message_customize_command_removed, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        // The title depends on whether an existing command is being edited.
        if (commandUri != null)
            setTitle(R.string.title_customize_command_edit_tasker);
        else
            setTitle(R.string.title_customize_command_create_tasker);

        setContentView(R.layout.commons_customize_commands_details_tasker);

        addPhraseButton.setOnClickListener(new AddPhraseClickListener(this));
        addVariableButton.setOnClickListener(new AddVariableClickListener(this));
        pickTaskButton.setOnClickListener(new TaskerLaunchListener(this));

        // Rows for items already in the lists are built first; the provider is read below only
        // when there is no saved state.
        for (CommandReply varItem : variables) {
            addVariableRow(varItem);
        }

        for (CommandPhrase phrase : phrases) {
            addPhraseRow(phrase, false);
        }

        // Only a fresh start clears hasChanges and loads data.
        if (savedInstanceState == null) {
            hasChanges = false;
            if (commandUri != null) {
                String commandId = commandUri.getLastPathSegment();
                ContentResolver cr = getContentResolver();

                // Only the first matching row is read: column 0 is the name, column 1 the task
                // name.
                Cursor cursor = cr.query(Uri.withAppendedPath(CommandsContract.getCommandsUri(this), commandId), new String[]{"name", "task_name"}, null, null, null);
                try {
                    if (cursor.moveToNext()) {
                        nameField.setText(cursor.getString(0));
                        taskName = cursor.getString(1);
                        taskNameView.setText(taskName);
                    }
                } finally {
                    cursor.close();
                }

                cursor = cr.query(PhrasesContract.getPhrasesUri(this), new String[]{"_id", "phrase"}, "command_id = ?", new String[]{commandId}, null);
                try {

                    while (cursor.moveToNext()) {

                        CommandPhrase phrase = new CommandPhrase();

                        // A non-null dbId marks the phrase as stored, so saving updates it instead
                        // of inserting.
                        phrase.dbId = Long.valueOf(cursor.getLong(0));
                        phrase.text = cursor.getString(1);
                        phrases.add(phrase);
                        addPhraseRow(phrase, false);
                    }
                } finally {
                    cursor.close();
                }

                cursor = cr.query(VariablesContract.getVariablesUri(this), new String[]
                                {
                                        "_id",
                                        "name",
                                        "type",
                                        "disambiguate",
                                        "mandatory",
                                        "query"
                                },
                        "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        CommandReply item = new CommandReply();
                        item.dbId = Long.valueOf(cursor.getLong(0));
                        item.text = cursor.getString(1);
                        item.label = cursor.getString(2);
                        // Flags are stored as integers; any value above zero reads as true.
                        item.selected = cursor.getInt(3) > 0;
                        item.enabled = cursor.getInt(4) > 0;
                        item.value = cursor.getString(5);

                        variables.add(item);
                        addVariableRow(item);
                    }

                } finally {
                    cursor.close();
                }
            }

            // Guarantees a field to type in when nothing was loaded. The phrase is added to the
            // list here, so addPhraseRow gets append false to avoid adding it twice.
            if (phrases.isEmpty()) {
                CommandPhrase phrase = new CommandPhrase();
                phrases.add(phrase);
                addPhraseRow(phrase, false);
            }
        }

        // Attached after loading, so filling nameField from the provider does not pass through
        // this watcher.
        nameField.addTextChangedListener(new DirtyTextWatcher(this));

        // Hides the add button while a blank phrase exists and hands every phrase field the
        // current variable tokens.
        updateAddPhraseButton();
        refreshPhraseTokens();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.commons_customize_item_edit_menu, menu);
        // Delete is offered only for a command that is already stored.
        menu.findItem(R.id.optMenuDelete).setVisible(this.commandUri != null);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 with RESULT_OK carries the chosen task as the intent's data string; it
        // replaces taskName and counts as a change.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            this.taskName = data.getDataString();
            this.taskNameView.setText(this.taskName);
            this.hasChanges = true;
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same discard check as cancel and home.
        confirmExit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // Saving writes nothing unless validateInput passes; on failure the screen stays open with
        // validation's message.
        if (item.getItemId() == R.id.optMenuSave) {
            if (validateInput()) {
                ContentResolver cr = getContentResolver();
                String commandId;

                // An existing command is updated in place; a new one is inserted and its id is
                // taken from the returned URI's last segment. The type column is always 1 here.
                if (this.commandUri != null) {
                    commandId = this.commandUri.getLastPathSegment();
                    ContentValues values = new ContentValues();
                    values.put("name", nameField.getText().toString());
                    values.put("type", 1);
                    values.put("task_name", this.taskName);
                    cr.update(this.commandUri, values, null, null);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("name", nameField.getText().toString());
                    values.put("type", 1);
                    values.put("task_name", this.taskName);
                    Uri cmdUri = cr.insert(CommandsContract.getCommandsUri(this), values);
                    commandId = cmdUri.getLastPathSegment();
                }

                // Stored phrases whose id no longer appears in memory, or whose text is now blank,
                // were removed by the user and are deleted. Unsaved phrases have a null dbId and
                // never match.
                Cursor cursor = cr.query(PhrasesContract.getPhrasesUri(this), new String[]
                                {
                                        "_id"
                                },
                        "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        long phraseId = cursor.getLong(0);
                        boolean found = false;

                        for (CommandPhrase phrase : phrases) {
                            if (phrase.dbId != null && phrase.dbId.longValue() == phraseId && !VoiceTextUtils.isBlank(phrase.text)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                            cr.delete(Uri.withAppendedPath(PhrasesContract.getPhrasesUri(this), Long.toString(phraseId)), null, null);
                    }
                } finally {
                    cursor.close();
                }


                // Stored variables are deleted only when their id is missing from variables;
                // unlike phrases, a blank name alone does not delete them.
                cursor = cr.query(VariablesContract.getVariablesUri(this), new String[]
                                {
                                        "_id"
                                },
                        "command_id = ?", new String[]{commandId}, null);
                try {
                    while (cursor.moveToNext()) {
                        long variableId = cursor.getLong(0);
                        boolean found = false;

                        for (CommandReply variable : variables) {
                            if (variable.dbId != null && variable.dbId.longValue() == variableId) {
                                found = true;
                                break;
                            }
                        }

                        if (!found)
                            cr.delete(Uri.withAppendedPath(VariablesContract.getVariablesUri(this), Long.toString(variableId)), null, null);
                    }
                } finally {
                    cursor.close();
                }

                // Blank phrases are skipped, and dbId chooses between insert and update; e.g. [''
                // , 'lights on' with dbId 7, 'lamp'] updates row 7, inserts 'lamp' and skips the
                // blank.
                for (CommandPhrase phrase : phrases) {
                    if (!VoiceTextUtils.isBlank(phrase.text)) {
                        ContentValues values = new ContentValues();
                        values.put("command_id", commandId);
                        values.put("phrase", phrase.text);
                        if (phrase.dbId == null) {
                            cr.insert(PhrasesContract.getPhrasesUri(this), values);
                        } else {
                            cr.update(Uri.withAppendedPath(PhrasesContract.getPhrasesUri(this), phrase.dbId.toString()), values, null, null);
                        }
                    }
                }

                // Same for variables, keyed on a non-blank name, using the column mapping from
                // onCreate.
                for (CommandReply varItem : variables) {
                    if (!VoiceTextUtils.isBlank(varItem.text)) {
                        ContentValues values = new ContentValues();
                        values.put("command_id", commandId);
                        values.put("name", varItem.text);
                        values.put("type", varItem.label);
                        values.put("disambiguate", varItem.selected);
                        values.put("mandatory", varItem.enabled);
                        values.put("query", varItem.value);

                        if (varItem.dbId == null) {
                            cr.insert(VariablesContract.getVariablesUri(this), values);
                        } else {
                            cr.update(Uri.withAppendedPath(VariablesContract.getVariablesUri(this), varItem.dbId.toString()), values, null, null);
                        }
                    }
                }

                Toast.makeText(this, R.string.message_customize_command_saved, Toast.LENGTH_LONG).show();
                this.finish();

            }

            // The save item counts as handled even when validation fails.
            result = true;
        } else if (item.getItemId() == R.id.optMenuCancel || item.getItemId() == android.R.id.home) {
            confirmExit();
            result = true;
        } else if (item.getItemId() == R.id.optMenuDelete) {

            // Deletion happens only through the confirmation dialog's listener.
            AndroidUtils.createConfirmDialog(this, getString(R.string.title_warning), getString(R.string.message_customize_remove_current_command), new DeleteCommandListener(this), null);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Leaves at once when nothing changed; otherwise asks first, and the dialog's listener handles
     * discarding.
     */
    private void confirmExit() {
        if (this.hasChanges) {
            AndroidUtils.createConfirmDialog(CustomCommandEditActivity2.this, getString(R.string.title_warning), getString(R.string.message_customize_discard_changes), new DiscardChangesListener(this), null);
        } else {
            finish();
        }
    }

    /**
     * Runs the checks in order: non-blank name, non-blank task, at least one non-blank phrase,
     * every placeholder naming an existing variable, and no other command with the same name. The
     * first failure shows a toast and returns false.
     */
    private boolean validateInput() {
        boolean result;

        if (VoiceTextUtils.isBlank(nameField.getText().toString())) {
            Toast.makeText(this, R.string.error_customize_command_name_required, Toast.LENGTH_LONG).show();
            nameField.requestFocus();
            result = false;
        } else if (VoiceTextUtils.isBlank(this.taskName)) {
            Toast.makeText(this, R.string.error_customize_command_tasker_task_required, Toast.LENGTH_LONG).show();
            result = false;
        } else if (phrases.isEmpty() || (phrases.size() == 1 && VoiceTextUtils.isBlank(phrases.get(0).text))) {
            Toast.makeText(this, R.string.error_customize_command_phrases_required, Toast.LENGTH_LONG).show();
            if (phrases.isEmpty())
                addPhraseRow(new CommandPhrase(), true);
            else
                phrases.get(0).view.requestFocus();

            result = false;
        } else {

            for (CommandPhrase phrase : phrases) {
                if (!VoiceTextUtils.isBlank(phrase.text)) {
                    // Group 1 of each PARAM_PATTERN match is compared exactly, case included, with
                    // each variable's text; the first unknown name fails, and the message shows
                    // the phrase and the name.
                    Matcher m = ActionUtils.PARAM_PATTERN.matcher(phrase.text);
                    while (m.find()) {
                        String varName = m.group(1);
                        boolean found = false;

                        for (CommandReply variable : variables) {
                            if (variable.text.equals(varName)) {
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            Toast.makeText(this, getString(R.string.error_customize_command_tasker_phrase_wrong_var, phrase.text, varName), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                }
            }

            ContentResolver cr = getContentResolver();
            String condition;

            // Names compare case-insensitively after trimming, so " Lights " clashes with
            // "lights". When editing, the command's own row is excluded by its id.
            if (commandUri != null)
                condition = "LOWER(TRIM(name)) = LOWER(TRIM(?)) and _id != " + commandUri.getLastPathSegment();
            else
                condition = "LOWER(TRIM(name)) = LOWER(TRIM(?))";

            Cursor c = cr.query(CommandsContract.getCommandsUri(this), new String[]{"_id"}, condition, new String[]{nameField.getText().toString()}, null);
            // A null cursor skips the duplicate check, and the input is accepted.
            if (c != null) {
                try {
                    if (c.getCount() > 0) {
                        Toast.makeText(this, R.string.error_customize_custom_command_duplicated, Toast.LENGTH_LONG).show();
                        nameField.requestFocus();
                        return false;
                    }
                } finally {
                    c.close();
                }
            }
            result = true;
        }

        return result;
    }

    /**
     * Inflates a row for phrase, wires its focus, change and remove listeners, and adds the row at
     * the end of phrasesContainer. With append true, the phrase is also added to phrases, focused
     * and counted in the add-button check; pass false when the phrase is already in the list.
     */
    final void addPhraseRow(final CommandPhrase phrase, boolean append) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.commons_editable_list_item, null);

        final View btnRemove = view.findViewById(R.id.imgItemRemove);
        final ActivationPhraseEditText txtPhrase = (ActivationPhraseEditText) view.findViewById(R.id.txtItem);
        // Every row inflates the same layout, so each field would otherwise share R.id.txtItem;
        // the counter gives them ids 1, 2, 3 and so on.
        txtPhrase.setId(this.idCounter.incrementAndGet());
        txtPhrase.setText(phrase.text);
        txtPhrase.setOnFocusChangeListener(new PhraseFocusListener(this, phrase));
        txtPhrase.addTextChangedListener(new DirtyTextWatcher(this));
        txtPhrase.addTextChangedListener(new PhraseTextWatcher(this, phrase, view, btnRemove));
        setPhraseTokens(txtPhrase);
        // Later code reaches this field through phrase.view: refreshPhraseTokens, saveVariable and
        // validateInput.
        phrase.view = txtPhrase;

        // A rebuilt row for the focused phrase regains focus. This branch is checked first, so in
        // that case the phrase is not appended even when append is true.
        if (this.focusedPhraseId != null && this.focusedPhraseId.equals(phrase.id)) {
            txtPhrase.requestFocus();
        } else if (append) {
            phrases.add(phrase);
            txtPhrase.requestFocus();
            updateAddPhraseButton();
        }

        btnRemove.setOnClickListener(new RemovePhraseClickListener(this, view, phrase));

        // The remove icon is hidden while the phrase is blank but still takes up its space
        // (INVISIBLE, not GONE).
        if (VoiceTextUtils.isBlank(phrase.text)) {
            btnRemove.setVisibility(View.INVISIBLE);
        } else {
            btnRemove.setVisibility(View.VISIBLE);
        }

        phrasesContainer.addView(view);
    }

    /**
     * Shows a variable's name in a removable row. Tapping the name opens the edit dialog, and the
     * remove icon asks for confirmation. The item is not added to the list here, and item.view
     * lets saveVariable relabel the row later.
     */
    private void addVariableRow(final CommandReply item) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.commons_list_item_removable, null);

        final View btnRemove = view.findViewById(R.id.imgItemRemove);
        final TextView txtVar = (TextView) view.findViewById(R.id.txtItem);
        txtVar.setText(item.text);
        txtVar.setOnClickListener(new EditVariableClickListener(this, item));
        btnRemove.setOnClickListener(new RemoveVariableClickListener(this, view, item));

        variablesContainer.addView(view);
        item.view = view;
    }

    /**
     * Shows the add-phrase button only when no phrase is blank, so at most one empty field is
     * offered. When a second blank phrase turns up, one of the two is removed from both the
     * container and the list by index, and the scan ends.
     */
    final void updateAddPhraseButton() {
        boolean addVisible = true;
        CommandPhrase aviblePhrase = null;

        for (CommandPhrase phrase : phrases) {
            if (VoiceTextUtils.isBlank(phrase.text)) {
                if (aviblePhrase == null) {
                    addVisible = false;
                    aviblePhrase = phrase;

                } else {
                    addVisible = false;

                    // Keep only one blank phrase, preferring the focused one
                    if (aviblePhrase.id.equals(this.focusedPhraseId)) {
                        // Example: with ['a', '' focused, ''], index 2 is removed; if the first
                        // blank is not focused, index 1 goes instead.
                        int n = this.phrases.indexOf(phrase);
                        this.phrasesContainer.removeViewAt(n);

                        this.phrases.remove(phrase);
                    } else {
                        int n = this.phrases.indexOf(aviblePhrase);
                        this.phrasesContainer.removeViewAt(n);

                        this.phrases.remove(aviblePhrase);
                    }

                    // Stopping right after the removal keeps the for-each from calling next on a
                    // modified list, which would throw ConcurrentModificationException.
                    break;
                }
            }
        }

        if (addVisible)
            this.addPhraseButton.setVisibility(View.VISIBLE);
        else
            this.addPhraseButton.setVisibility(View.GONE);
    }

    /**
     * Pushes the current variable set to every phrase field; called whenever variables are loaded,
     * added, edited or removed.
     */
    final void refreshPhraseTokens() {
        for (CommandPhrase phrase : phrases) {
            setPhraseTokens(phrase.view);
        }
    }

    /**
     * Builds one Token per variable, with "[name]" and the bare name; e.g. variables city and day
     * give "[city]" and "[day]". With no variables the field gets an empty array.
     */
    private void setPhraseTokens(ActivationPhraseEditText txtPhrase) {
        Token tokens[] = new Token[this.variables.size()];

        int index = 0;
        for (CommandReply varItem : variables) {
            tokens[index++] = new Token('[' + varItem.text + ']', varItem.text);
        }

        txtPhrase.setTokens(tokens);
        final CharSequence title = this.getResources().getText(R.string.config_customize_action_add_param_dialog_title);
        txtPhrase.setDialogTitle(title);
    }

    /**
     * Merges item into variables by id, not dbId: a match is updated in place and its row
     * relabelled, and anything else is added with a new row. In both cases hasChanges is set and
     * the tokens are refreshed.
     */
    public final void saveVariable(CommandReply item) {
        boolean found = false;
        this.hasChanges = true;

        for (CommandReply varItem : variables) {
            if (varItem.id.equals(item.id)) {
                // A rename rewrites placeholders in every phrase, e.g. city to town turns "weather
                // in [city]" into "weather in [town]".
                if (!varItem.text.equals(item.text)) {
                    final String oldVar = '[' + varItem.text + ']';
                    final String newVar = '[' + item.text + ']';

                    for (CommandPhrase phrase : phrases) {
                        // String.replace changes every occurrence, and the field is rewritten to
                        // show the new text.
                        phrase.text = phrase.text.replace(oldVar, newVar);
                        phrase.view.setText(phrase.text);
                    }
                }

                varItem.text = item.text;
                varItem.enabled = item.enabled;
                varItem.selected = item.selected;
                varItem.value = item.value;
                varItem.label = item.label;

                ((TextView) varItem.view.findViewById(R.id.txtItem)).setText(varItem.text);

                found = true;
                break;
            }
        }

        if (!found) {
            this.variables.add(item);
            addVariableRow(item);

            //To refresh drop-down
            for (CommandPhrase phrase : phrases) {
                phrase.view.setText(phrase.text);
            }
        }

        this.refreshPhraseTokens();
    }
}

/*
 * Shows and edits the spoken phrases of one action as a preference screen. The action comes from
 * the activity's intent, either as a serialized Action in "extra_action" or as separate key, name
 * and default-text extras. Default phrases are listed with stored changes applied, then the
 * user-added ones, then a category of sub-actions. Every edit, add and delete goes through
 * saveCommands, which rewrites three newline-joined lists under the action key in the
 * "action_preferences" file. onCreate must fill the parameter arrays before populatePreferences,
 * because setupParamInput adds parameter helpers only when actionParams is set.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.core.action.model.ActionParam;
import com.zensadex.android.voicecontrolcommons.parser.CommandParser;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class PhrasesFragment extends com.github.machinarius.preferencefragment.PreferenceFragment {

    /**
     * Parallel to actionParams: entry i is "[" + id + "]" for parameter i. ParamPickListener
     * inserts these.
     */
    String[] paramPlaceholders = null;

    /**
     * Null when the intent carries no Action or the Action has no parameters; phrase fields then
     * get no parameter helpers.
     */
    ActionParam[] actionParams = null;

    /**
     * HTML-formatted rows for the parameter picker, with the same indexes as paramPlaceholders.
     */
    CharSequence[] paramItems = null;

    /**
     * The preference's key tells the phrase kind: a default phrase is keyed by its original
     * default text, and an added one has no key. Null or empty text means delete. Example: editing
     * default "play music" to "start music" stores a modification of "play music" to "start
     * music", and deleting it puts "play music" on the removed list.
     */
    void saveCommands(final ActionTextPreference pref, final String text) {
        String key = this.getActionKey();
        String[] defaults = this.getDefaultTexts();

        // The three lists are read from storage on each call, so each save starts from what was
        // last stored rather than from the screen.
        List<String> removed = ActionUtils.getRemovedCommands(getActivity(), key, defaults);
        Map<String, String> modified = ActionUtils.getModifiedCommands(getActivity(), key, defaults);
        List<String> added = ActionUtils.getAddedCommands(getActivity(), key, defaults);

        if(pref != null && pref.getKey() != null) {
            if(TextUtils.isEmpty(text)) {
                removed.add(pref.getKey());
                // Dropping the modification keeps a removed default from also being listed as
                // modified.
                modified.remove(pref.getKey());
            }
            else {
                modified.put(pref.getKey(), text);
            }
        }
        else {
            if(TextUtils.isEmpty(text)) {
                // A keyless phrase is found in the added list by its current text, because callers
                // run before the preference takes the new value.
                added.remove(pref.getText());
            }
            else {
                // An edit replaces the old entry in place and keeps its position. Text not found
                // is appended as a new phrase.
                int i = added.indexOf(pref.getText());
                if(i != -1) {
                    added.set(i, text);
                }
                else {
                    added.add(text);
                }
            }
        }

        SharedPreferences preferences = getActivity().getSharedPreferences("action_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // All three lists are written together under keys prefixed with the action key, one phrase
        // per line.
        editor.putString(key + ".added_commands", VoiceTextUtils.join(added.toArray(new String[added.size()]), "\n"));
        editor.putString(key + ".modified_commands", VoiceTextUtils.join(VoiceTextUtils.toKeyValueStrings(modified), "\n"));
        editor.putString(key + ".removed_commands", VoiceTextUtils.join(removed.toArray(new String[removed.size()]), "\n"));

        AndroidUtils.applyEditor(editor);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The XML supplies the "action_texts" group and the "add_new" preference that
        // populatePreferences looks up.
        addPreferencesFromResource(R.xml.commons_customize_action_config);

        Intent intent = getActivity().getIntent();
        if(intent.hasExtra("extra_action")) {
            Action action = (Action)intent.getSerializableExtra("extra_action");
            // Parameters must be known before populatePreferences, which calls setupParamInput for
            // each phrase field.
            this.actionParams = action.parameters;
            if(this.actionParams != null) {
                this.paramPlaceholders = new String[this.actionParams.length];
                this.paramItems = new CharSequence[this.actionParams.length];

                for(int i = 0; i < this.actionParams.length; i++) {
                    this.paramPlaceholders[i] = "[" + this.actionParams[i].id + "]";
                    // Each picker row is built from the parameter's id, sample and display text
                    // and rendered as HTML.
                    this.paramItems[i] = Html.fromHtml(this.getString(R.string.config_customize_action_add_param_dialog_item,
                            this.actionParams[i].id,
                            this.actionParams[i].sample,
                            this.actionParams[i].displayText));
                }
            }
        }

        this.populatePreferences();

        // The intent is read again. Without "extra_action" no sub-actions are added and the title
        // is left unchanged.
        Action action = (Action)getActivity().getIntent().getSerializableExtra("extra_action");
        if(action != null) {
            this.addSubActionPreferences(action);
            getActivity().setTitle(action.title);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Required so that onCreateOptionsMenu is called and the restore-defaults item appears.
        this.setHasOptionsMenu(true);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void populatePreferences() {
        String key = this.getActionKey();
        Intent intent = getActivity().getIntent();

        // The group title is the Action's title, or the "extra_action_name" extra when no Action
        // was passed.
        String name = intent.hasExtra("extra_action")?
                ((Action)intent.getSerializableExtra("extra_action")).title : intent.getStringExtra("extra_action_name");

        String[] defaults = this.getDefaultTexts();

        // get changed preferences
        List<String> removed = ActionUtils.getRemovedCommands(getActivity(), key, defaults);
        Map<String, String> modified = ActionUtils.getModifiedCommands(getActivity(), key, defaults);
        List<String> added = ActionUtils.getAddedCommands(getActivity(), key, defaults);

        PreferenceGroup group = (PreferenceGroup)this.findPreference("action_texts");
        group.setTitle(name);

        // add default texts, with modifications applied
        final PhraseChangeListener changeListener = new PhraseChangeListener(this);

        // Defaults are listed in their own order. A default on the removed list is skipped. One
        // with a stored modification shows the modified text but keeps the default as its key, so
        // later saves find the same entry.
        for(String d : defaults) {
            if(!removed.contains(d)) {
                String m = d;
                if(modified.containsKey(d)) {
                    m = modified.get(d);

                }

                ActionTextPreference pref = new ActionTextPreference(getActivity(), m.trim());
                pref.clickListener = new DeleteClickListener(PhrasesFragment.this, pref);
                // saveCommands uses this key, the original default text, to track removals and
                // modifications.
                pref.setKey(d);
                // Not persistent, so the framework stores nothing itself; saveCommands keeps the
                // value in its own lists instead.
                pref.setPersistent(false);
                pref.setOnPreferenceChangeListener(changeListener);
                this.setupParamInput(pref.getEditText());
                this.updateSummary(pref, null);

                group.addPreference(pref);
            }
        }

        // add added texts
        for(String a : added) {
            // Added phrases get no key, which is how saveCommands tells them from defaults.
            ActionTextPreference pref = new ActionTextPreference(getActivity(), a.trim());
            pref.clickListener = new DeleteClickListener(PhrasesFragment.this, pref);
            pref.setPersistent(false);
            pref.setOnPreferenceChangeListener(changeListener);
            this.setupParamInput(pref.getEditText());
            updateSummary(pref, null);

            group.addPreference(pref);
        }

        // add new text
        this.findPreference("add_new").setOnPreferenceClickListener(new AddPhraseClickListener(this, changeListener, group));
    }

    private void addSubActionPreferences(final Action action) {
        // With no sub-actions, nothing is added, not even the category.
        if(action.subActions == null || action.subActions.length == 0) {
            return;
        }

        // add category
        PreferenceCategory category = new PreferenceCategory(getActivity());
        category.setTitle(this.getText(R.string.config_customize_action_sub_actions));

        getPreferenceScreen().addPreference(category);

        List<Action> subActions = Arrays.asList(action.subActions);

        // The TreeMap sorts sub-actions by title. Of two sub-actions with the same title, only the
        // last is kept.
        TreeMap<String,Action> subActionsMap = new TreeMap<String, Action>();
        for(Action subAction : subActions) {
            try {
                // Sub-actions in the "special" group and those with an empty title are left out.
                if("special".equals(subAction.groupId)) {
                    continue;
                }

                if(!TextUtils.isEmpty(subAction.title)) {
                    subActionsMap.put(subAction.title, subAction);
                }
            }
            catch(Exception ex) {
                // nothing
            }
        }

        for(Map.Entry<String,Action> subActionMap : subActionsMap.entrySet()) {
            Preference subActionPref = new Preference(getActivity());
            subActionPref.setTitle(subActionMap.getKey());
            subActionPref.setPersistent(false);

            // A click opens the configuration screen for that sub-action.
            subActionPref.setOnPreferenceClickListener(new PhraseClickListener(getActivity(), subActionMap.getValue()));
            category.addPreference(subActionPref);
        }

    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.commons_customize_action_config_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Restoring defaults rebuilds the whole screen. It empties and re-inflates the screen,
        // deletes the three stored lists, and then fills it again from the defaults.
        if(item.getItemId() == R.id.optRestoreDefault) {
            // clear preferences
            getPreferenceScreen().removeAll();

            // repopulate preferences
            this.addPreferencesFromResource(R.xml.commons_customize_action_config);

            String key = this.getActionKey();
            SharedPreferences preferences = getActivity().getSharedPreferences("action_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            editor.remove(key + ".added_commands");
            editor.remove(key + ".modified_commands");
            editor.remove(key + ".removed_commands");

            // The stored changes are deleted before populatePreferences runs, because it reads
            // them back to build the list.
            AndroidUtils.applyEditor(editor);

            this.populatePreferences();

            Action action = (Action)getActivity().getIntent().getSerializableExtra("extra_action");
            if(action != null) {
                this.addSubActionPreferences(action);
            }

            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1, the path of the returned URI is shown in a toast.
        if(requestCode == 1) {
            Uri uri = data.getData();
            Toast.makeText(getActivity(), uri.getPath(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Null text means the preference's current text is used. Callers pass the new text while the
     * preference still holds the old one. The summary shows the validator's warning, and is
     * cleared when there is none.
     */
    void updateSummary(ActionTextPreference pref, String text) {
        Intent intent = getActivity().getIntent();
        // Without an Action extra nothing is checked and the summary is left as it was.
        if(intent.hasExtra("extra_action")) {
            Action action = (Action)intent.getSerializableExtra("extra_action");

            String value = text == null? pref.getText() : text;
            // The action's parameters are passed as a list, or as null when it has none.
            String warning = CommandParser.validateVariables(getActivity(),
                    value,
                    action.parameters != null? Arrays.asList(action.parameters) : null);
            if(warning != null) {
                pref.setSummary(this.getString(R.string.config_customize_action_texts_warning, warning));
            }
            else {
                pref.setSummary(null);
            }
        }

    }

    void setupParamInput(EditText input) {
        if(this.actionParams != null) {
            // ParamEditorActionListener checks for this IME_ACTION_NONE id to open the parameter
            // picker.
            input.setImeActionLabel(this.getText(R.string.config_customize_action_add_param_ime_action), EditorInfo.IME_ACTION_NONE);
            input.setOnEditorActionListener(new ParamEditorActionListener(this, input));
            input.addTextChangedListener(new ParamTextWatcher(PhrasesFragment.this));
        }
    }

    final String getActionKey() {
        Intent intent = getActivity().getIntent();
        // The storage key is the Action's id, or the "extra_action_pref" extra when no Action was
        // passed. Both saveCommands and the restore option build their keys from it.
        return intent.hasExtra("extra_action")? ((Action)intent.getSerializableExtra("extra_action")).id : intent.getStringExtra("extra_action_pref");
    }

    final String[] getDefaultTexts() {
        Intent intent = getActivity().getIntent();
        // Default phrases are the Action's aliases, or the "extra_action_def_text" array when no
        // Action was passed.
        return intent.hasExtra("extra_action")?
                ((Action)intent.getSerializableExtra("extra_action")).aliases : intent.getStringArrayExtra("extra_action_def_text");
    }

}

/*
 * Opens a single-line text dialog for a new phrase when the "add new" preference is clicked. The
 * OK button passes the text to AddPhraseDialogClickListener, which gets this object to reach the
 * fragment, the change listener and the target group. InputShowListener raises the keyboard once
 * the dialog appears.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.widget.EditText;

import com.zensadex.android.voicecontrol.R;

final class AddPhraseClickListener implements Preference.OnPreferenceClickListener {

    final PhrasesFragment phrasesFragment;

    final PhraseChangeListener changeListener;

    final PreferenceGroup group;

    AddPhraseClickListener(PhrasesFragment f, PhraseChangeListener l, PreferenceGroup g) {
        this.phrasesFragment = f;
        this.changeListener = l;
        this.group = g;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        final EditText input = new EditText(phrasesFragment.getActivity());
        input.setSingleLine(true);
        input.setHint(R.string.config_customize_action_texts_add_new_hint);
        input.setEnabled(true); // make sure the EditText is enabled
        // Gives the dialog field the same parameter helpers as the existing phrase fields, so
        // placeholders can be picked and recased while a new phrase is typed.
        this.phrasesFragment.setupParamInput(input);

        final AlertDialog dialog = new AlertDialog.Builder(phrasesFragment.getActivity())
                .setCancelable(true)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new AddPhraseDialogClickListener(this, input))
                .create();
        // Registered before show() so the keyboard request runs once the dialog window is up.
        dialog.setOnShowListener(new InputShowListener(this, input));
        dialog.show();

        // Returning true marks the click as handled.
        return true;
    }

}

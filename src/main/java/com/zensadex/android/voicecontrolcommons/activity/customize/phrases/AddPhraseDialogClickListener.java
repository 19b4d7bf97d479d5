/*
 * Turns the text confirmed in the add-phrase dialog into a new phrase preference in the group and
 * records it as an added command.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.DialogInterface;
import android.widget.EditText;

final class AddPhraseDialogClickListener implements DialogInterface.OnClickListener {

    final AddPhraseClickListener parent;

    final EditText input;

    AddPhraseDialogClickListener(AddPhraseClickListener parent, EditText input) {
        this.parent = parent;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String value = this.input.getText().toString().trim();
        ActionTextPreference pref = new ActionTextPreference(parent.phrasesFragment.getActivity(), value);
        pref.clickListener = new DeleteClickListener(parent.phrasesFragment, pref);
        pref.setPersistent(false);
        pref.setOnPreferenceChangeListener(parent.changeListener);
        this.parent.phrasesFragment.setupParamInput(pref.getEditText());
        this.parent.group.addPreference(pref);
        // Null text makes the summary check the preference's own text, which here is the typed
        // value.
        this.parent.phrasesFragment.updateSummary(pref, null);

        // The new preference has no key, so saveCommands treats it as an added phrase. It appends
        // the text to the stored added list, or leaves the list as is when the text is already
        // there. A blank entry is removed from that list instead of saved.
        this.parent.phrasesFragment.saveCommands(pref, value);
    }

}

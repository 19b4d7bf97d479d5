/*
 * Saves an edited phrase and refreshes its warning summary.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.preference.Preference;

final class PhraseChangeListener implements Preference.OnPreferenceChangeListener {

    final PhrasesFragment owner;

    PhraseChangeListener(PhrasesFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // Runs while the preference still holds its old text. For a keyless added phrase,
        // saveCommands therefore finds the old text in the added list and replaces it with the new
        // one.
        owner.saveCommands((ActionTextPreference)preference, (String)newValue);
        if(preference instanceof ActionTextPreference) {
            owner.updateSummary((ActionTextPreference)preference, (String)newValue);
        }
        // Returning true lets the preference take the new value.
        return true;
    }

}

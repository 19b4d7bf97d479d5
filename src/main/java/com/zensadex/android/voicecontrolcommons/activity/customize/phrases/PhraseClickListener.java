/*
 * Opens CustomizeActionConfigActivity for one sub-action when its preference is clicked.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

public final class PhraseClickListener implements Preference.OnPreferenceClickListener {

    private final Context context;

    private final Action action;

    public PhraseClickListener(Context context, Action action) {
        this.context = context;
        this.action = action;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(context, CustomizeActionConfigActivity.class);
        // The action is passed as a Serializable extra. "extra_action" and "extra_action_pref" are
        // the keys that PhrasesFragment reads from its activity's intent.
        intent.putExtra("extra_action", this.action);
        intent.putExtra("extra_action_pref", this.action.id);

        this.context.startActivity(intent);

        return true;
    }

}

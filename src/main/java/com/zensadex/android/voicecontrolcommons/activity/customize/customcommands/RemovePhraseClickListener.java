/*
 * Click handler for a phrase row's remove button. It only opens a confirmation dialog, with no
 * action attached to the negative choice. The removal itself happens in
 * RemovePhraseConfirmListener, which reads this listener's activity, row view and phrase; that is
 * why those fields are package-private.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class RemovePhraseClickListener implements View.OnClickListener {
    final CustomCommandEditActivity2 activity;
    final View phraseView;
    final CommandPhrase phrase;

    RemovePhraseClickListener(CustomCommandEditActivity2 activity,
                              View phraseView,
                              CommandPhrase phrase) {
        this.activity = activity;
        this.phraseView = phraseView;
        this.phrase = phrase;
    }

    @Override
    public final void onClick(View view) {
        AndroidUtils.createConfirmDialog(activity, activity.getString(R.string.title_warning),
                activity.getString(R.string.message_customize_command_remove_phrase),
                new RemovePhraseConfirmListener(this), null);
    }
}

/*
 * Asks for confirmation before a phrase is deleted. DeleteConfirmListener then reads the owner and
 * the preference held here to carry out the delete.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class DeleteClickListener implements View.OnClickListener {

    final PhrasesFragment owner;

    /**
     * DeleteConfirmListener reads this when the user confirms, so it decides which phrase is
     * removed.
     */
    ActionTextPreference preference;

    public DeleteClickListener(PhrasesFragment owner, ActionTextPreference preference) {
        this.owner = owner;
        this.preference = preference;
    }

    @Override
    public final void onClick(View v) {
        // The phrase's current text is filled into the confirmation message.
        String message = this.owner.getString(R.string.config_customize_action_texts_delete_confirmation, this.preference.getText());
        AndroidUtils.createConfirmDialog(this.owner.getActivity(),
                null,
                message,
                new DeleteConfirmListener(this),
                null);
    }

}

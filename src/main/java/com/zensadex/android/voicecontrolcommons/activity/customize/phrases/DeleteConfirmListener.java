/*
 * Removes a confirmed phrase from the "action_texts" group and stores the deletion.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.DialogInterface;
import android.preference.PreferenceGroup;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final DeleteClickListener parent;

    DeleteConfirmListener(DeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PreferenceGroup group = (PreferenceGroup)parent.owner.findPreference("action_texts");
        group.removePreference(this.parent.preference);
        // Null text records a deletion. A keyed default phrase goes onto the removed list and its
        // modification is dropped. A keyless added phrase is taken out of the added list by its
        // text.
        parent.owner.saveCommands(this.parent.preference, null);
    }

}

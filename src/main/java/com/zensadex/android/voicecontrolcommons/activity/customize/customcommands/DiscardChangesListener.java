/*
 * Dialog click listener that shows a changes-discarded toast and then finishes
 * CustomCommandEditActivity2 whatever button index it receives; nothing is saved, so unsaved edits
 * are dropped.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;

final class DiscardChangesListener implements DialogInterface.OnClickListener {
    private final CustomCommandEditActivity2 activity;

    DiscardChangesListener(CustomCommandEditActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Toast.makeText(activity, R.string.message_customize_changes_discarded, Toast
                .LENGTH_LONG).show();
        activity.finish();
    }
}

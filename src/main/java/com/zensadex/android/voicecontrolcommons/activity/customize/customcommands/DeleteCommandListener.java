/*
 * Dialog click listener that calls deleteCommand on the held CustomCommandEditActivity2 whatever
 * button index it receives.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.DialogInterface;

final class DeleteCommandListener implements DialogInterface.OnClickListener {
    private final CustomCommandEditActivity2 activity;

    DeleteCommandListener(CustomCommandEditActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        activity.deleteCommand();
    }
}

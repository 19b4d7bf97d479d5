/*
 * Opens the variable dialog when the add-variable button is tapped. No "varItem" argument is
 * passed, unlike the edit listener, so the dialog starts without an existing variable.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class AddVariableClickListener implements View.OnClickListener {
    final CustomCommandEditActivity2 activity;

    AddVariableClickListener(CustomCommandEditActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        TaskerVariableFragment.builder().build().show(activity
                .getSupportFragmentManager(), "dialog");
    }
}

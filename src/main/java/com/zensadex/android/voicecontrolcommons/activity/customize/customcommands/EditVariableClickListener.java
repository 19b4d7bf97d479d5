/*
 * Opens the variable dialog for an existing variable when its name is tapped. The CommandReply
 * travels as the serializable "varItem" argument, and the dialog is shown under the tag "dialog".
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class EditVariableClickListener implements View.OnClickListener {
    final CustomCommandEditActivity2 activity;
    final CommandReply variable;

    EditVariableClickListener(CustomCommandEditActivity2 activity, CommandReply variable) {
        this.activity = activity;
        this.variable = variable;
    }

    @Override
    public final void onClick(View v) {
        TaskerVariableFragmentBuilder fragment = TaskerVariableFragment.builder();
        CommandReply to = variable;
        // The argument key must match what the dialog reads back.
        fragment.args().putSerializable("varItem", to);
        fragment.build().show(activity
                .getSupportFragmentManager(), "dialog");
    }
}

/*
 * Handles a tap on a variable row's remove icon by asking for confirmation first. It keeps the
 * activity, the row view and the variable so that RemoveVariableConfirmListener can remove both
 * the row and the list entry.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class RemoveVariableClickListener implements View.OnClickListener {
        final CustomCommandEditActivity2 activity;
        final View variableView;
        final CommandReply variable;

        RemoveVariableClickListener(CustomCommandEditActivity2 activity, View view, CommandReply variable){
            this.activity = activity;
            this.variableView = view;
            this.variable = variable;
        }

        @Override
        public final void onClick(View v) {
            // Nothing is removed here; the confirm listener does the removal.
            AndroidUtils.createConfirmDialog(activity, this.activity.getString(R.string.title_warning), this.activity.getString(R.string.message_customize_command_tasker_remove_variable), new RemoveVariableConfirmListener(this), null);
        }
    }

/*
 * Opens Tasker's task picker from a button in CustomCommandEditActivity2, checking first that
 * Tasker is present and that its picker activity can be resolved.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

import net.dinglisch.android.tasker.TaskerIntent;

/**
 * Shows a warning when TaskerIntent reports NotInstalled or when the intent from
 * TaskerIntent.getTaskSelectIntent() cannot be resolved. Otherwise starts it for a result with
 * request code 0.
 */
final class TaskerLaunchListener implements View.OnClickListener {
    private final CustomCommandEditActivity2 activity;

    TaskerLaunchListener(CustomCommandEditActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // A missing Tasker gets its own message; any other status goes on to the resolvability
        // check.
        if (TaskerIntent.testStatus(activity.getApplicationContext()) == TaskerIntent.Status.NotInstalled) {
            AndroidUtils.showAlert(activity, activity.getString(R.string.title_warning),
                    activity.getString(R.string
                            .message_customize_command_tasker_error_not_installed));
        } else if (!AndroidUtils.isActivityResolvable(activity, TaskerIntent.getTaskSelectIntent())) {
            AndroidUtils.showAlert(activity, activity.getString(R.string.title_warning),
                    activity.getString(R.string.message_customize_command_tasker_error));
        } else {
            // The chosen task comes back through the activity's onActivityResult under request
            // code 0.
            activity.startActivityForResult(TaskerIntent.getTaskSelectIntent(), 0);
        }
    }
}

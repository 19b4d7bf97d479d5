/*
 * Lets the user send logs, with the path chosen by API level. Below 16 it offers to open or
 * install an external log viewer app; from 16 on it runs SendLogsTask.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Intent;
import android.os.Build;
import android.preference.Preference;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class LogcatClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    LogcatClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        ConfigActivity configActivity = this.activity;
        // Below API 16 the viewer is reached through its launch intent, flagged to start in a new
        // task. If the intent resolves, confirming starts it through StartIntentDialogListener;
        // otherwise the dialog offers installation instead.
        if (Build.VERSION.SDK_INT < 16) {
            Intent intent = new Intent("com.nolanlawson.logcat.intents.LAUNCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AndroidUtils.isActivityResolvable(configActivity, intent)) {
                AndroidUtils.createConfirmDialog(configActivity, configActivity.getString(R.string.title_info), configActivity.getString(R.string.config_support_logcat_start_catlog), new StartIntentDialogListener(configActivity, intent), null);
            } else {
                AndroidUtils.createConfirmDialog(configActivity, configActivity.getString(R.string.title_info), configActivity.getString(R.string.config_support_logcat_install_catlog), new InstallCatlogClickListener(configActivity), null);
            }
        } else {
            // The task is executed with an empty parameter array.
            new SendLogsTask(configActivity).execute(new Void[0]);
        }
        return true;
    }
}

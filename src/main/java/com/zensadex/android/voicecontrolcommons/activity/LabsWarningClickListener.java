/*
 * Shows the labs warning alert through AndroidUtils.showAlertUnlessDismissed when the preference
 * is clicked.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.preference.Preference;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class LabsWarningClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    LabsWarningClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // The null and the "schermata_lab_warning" key are passed unchanged to the helper. The
        // click is reported as handled whether or not the alert ends up showing.
        AndroidUtils.showAlertUnlessDismissed(this.activity, this.activity.getString(R.string.title_info), this.activity.getString(R.string.config_labs_warning_message), null, "schermata_lab_warning");
        return true;
    }
}

/*
 * Removes every saved preferred-intent association from the default preferences, then tells the
 * user with an info alert.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class ClearAssociationsClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    ClearAssociationsClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.activity.getApplicationContext());
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        // Keys are matched by suffix only. For example, "x.preferredIntent_name" is removed while
        // "x.preferredIntent" stays. Removals are queued on the editor, so the map from getAll()
        // is not changed during the loop.
        for (String key : defaultSharedPreferences.getAll().keySet()) {
            if (key.endsWith(".preferredIntent_packageName") || key.endsWith(".preferredIntent_name")) {
                edit.remove(key);
            }
        }
        // The alert is shown even when no key matched.
        AndroidUtils.applyEditor(edit);
        AndroidUtils.showAlert(this.activity, this.activity.getString(R.string.title_info), this.activity.getString(R.string.config_clear_associations_message));
        return true;
    }
}

/*
 * Starts an activity for a result from an action's data. The intent action comes from
 * ActionInfo.fallback and the target package from ActionInfo.argument.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Intent;
import android.preference.Preference;

import com.zensadex.android.voicecontrolcommons.core.action.model.ActionInfo;

final class LaunchIntentClickListener implements Preference.OnPreferenceClickListener {
    final ActionInfo action;
    final ConfigActivity activity;

    
    LaunchIntentClickListener(ConfigActivity configActivity, ActionInfo actionInfo) {
        this.activity = configActivity;
        this.action = actionInfo;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent actionIntent = new Intent(this.action.fallback);
        // setPackage limits resolution to that single package. The result returns with request
        // code 100.
        actionIntent.setPackage(this.action.argument);
        this.activity.startActivityForResult(actionIntent, 100);
        return true;
    }
}

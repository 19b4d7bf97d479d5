/*
 * Calls ConfigActivity.refresh with index 0 on any broadcast it receives, ignoring the intent's
 * action and extras, so the refresh starts again from its first index.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ConfigReceiver extends BroadcastReceiver {
    final ConfigActivity activity;

    
    ConfigReceiver(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final void onReceive(Context context, Intent intent) {
        ConfigActivity.refresh(this.activity, 0);
    }
}

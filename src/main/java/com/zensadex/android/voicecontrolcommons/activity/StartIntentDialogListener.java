/*
 * Starts a stored intent when a dialog button is clicked, whichever button it was.
 * LogcatClickListener uses it to open the log viewer after the user confirms.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class StartIntentDialogListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;
    final Intent intent;

    
    StartIntentDialogListener(ConfigActivity configActivity, Intent intent) {
        this.activity = configActivity;
        this.intent = intent;
    }

    
    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        this.activity.startActivity(this.intent);
    }
}

package com.zensadex.android.voicecontrolcommons.activity.eula;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog action listener for "refuse" actions.
 */
final class EulaRefuseListener implements DialogInterface.OnClickListener {

    private final Activity activity;

    EulaRefuseListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Close the activity as they have declined the EULA!
        activity.finish();
    }
}

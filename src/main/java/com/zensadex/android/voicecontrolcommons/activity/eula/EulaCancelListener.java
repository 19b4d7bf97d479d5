/*
 * Cancel handler for the EULA dialog that finishes the activity, so backing out of the dialog ends
 * the activity just as refusing does.
 */
package com.zensadex.android.voicecontrolcommons.activity.eula;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog cancellation listener.
 */
final class EulaCancelListener implements DialogInterface.OnCancelListener {

    private final Activity activity;

    EulaCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}

/*
 * Confirmation handler for leaving AppAliasDetailActivity with unsaved edits: it shows a discarded
 * message and finishes the activity without writing anything. The clicked button is not checked.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;

final class DiscardChangesListener implements android.content.DialogInterface.OnClickListener {
    final AppAliasDetailActivity activity;
    DiscardChangesListener(AppAliasDetailActivity appAliasDetailActivity) {
        super();
        activity = appAliasDetailActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, R.string.message_customize_changes_discarded,
                                   Toast.LENGTH_LONG)
             .show();
        activity.finish();
    }
}

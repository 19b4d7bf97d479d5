/*
 * Handles leaving the alias editor with unsaved edits: it shows a toast and closes the screen
 * without writing anything to the provider.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.DialogInterface;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;

final class ContactAliasDiscardListener implements DialogInterface.OnClickListener {

    final ContactAliasBaseActivity activity;

    ContactAliasDiscardListener(ContactAliasBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Toast.makeText(
                activity,
                R.string.message_customize_changes_discarded,
                Toast.LENGTH_LONG
        ).show();
        activity.finish();
    }

}

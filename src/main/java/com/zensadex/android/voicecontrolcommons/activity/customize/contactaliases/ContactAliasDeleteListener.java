/*
 * Handles the confirmed delete of the alias being edited. It rebuilds the row URI from the aliases
 * base URI and the id in aliasUri's last segment, deletes the row, shows a toast and closes the
 * screen.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

final class ContactAliasDeleteListener implements DialogInterface.OnClickListener {

    final ContactAliasBaseActivity activity;

    ContactAliasDeleteListener(ContactAliasBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ContentResolver resolver = activity.getContentResolver();
        // With no aliasUri nothing is deleted and the screen stays open; the delete item is hidden
        // in that case.
        if (activity.aliasUri != null) {
            String id = activity.aliasUri.getLastPathSegment();
            resolver.delete(
                    Uri.withAppendedPath(AliasesContract.getAliasesUri(activity), id), null, null
            );
            Toast.makeText(
                    activity,
                    R.string.message_customize_alias_removed,
                    Toast.LENGTH_LONG
            ).show();
            activity.finish();
        }
    }

}

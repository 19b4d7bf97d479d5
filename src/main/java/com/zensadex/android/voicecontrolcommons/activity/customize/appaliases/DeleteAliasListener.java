/*
 * Confirmation handler that deletes the alias shown in AppAliasDetailActivity. onClick rebuilds
 * the row URI from the provider's content URI and the last segment of aliasUri, then deletes that
 * row. It then shows a toast and finishes the activity; when aliasUri is null nothing happens.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;

final class DeleteAliasListener implements android.content.DialogInterface.OnClickListener {
    final AppAliasDetailActivity activity;
    DeleteAliasListener(AppAliasDetailActivity appAliasDetailActivity) {
        super();
        activity = appAliasDetailActivity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        ContentResolver resolver = activity.getContentResolver();
        // A new alias has no row to delete, so nothing is done in that case.
        if (activity.aliasUri != null) {
            String id = activity.aliasUri.getLastPathSegment();

            resolver.delete(Uri.withAppendedPath(AppAliasUris.getContentUri(activity), id),
                            null,
                            null);

            Toast.makeText(activity, R.string.message_customize_alias_removed,
                                       Toast.LENGTH_LONG)
                 .show();

            activity.finish();

        }
    }
}

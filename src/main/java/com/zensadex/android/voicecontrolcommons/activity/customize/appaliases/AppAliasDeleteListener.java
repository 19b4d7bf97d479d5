/*
 * Handles the confirmed bulk delete of app aliases. Each checked row id is appended to the alias
 * content URI and deleted one at a time, then the action mode is finished.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;

final class AppAliasDeleteListener implements DialogInterface.OnClickListener {

    final AppAliasActionModeCallback callback;

    AppAliasDeleteListener(AppAliasActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppAliasListFragment fragment = callback.fragment;
        ContentResolver contentResolver = fragment.getActivity().getContentResolver();
        // The ids are read before the mode is finished, because finishing clears the list's
        // choices.
        long[] itemIds = fragment.listView.getCheckedItemIds();
        for (long itemId : itemIds) {
            String itemIdStr = Long.toString(itemId);
            contentResolver.delete(Uri.withAppendedPath(AppAliasUris.getContentUri(fragment.getActivity()), itemIdStr), null, null);
        }
        // The toast depends on how many rows were checked, not on the counts returned by delete.
        if (itemIds.length > 0) {
            Toast.makeText(
                    fragment.getActivity(),
                    R.string.message_customize_selected_items_removed,
                    Toast.LENGTH_LONG
            ).show();
        }
        // Finishing runs onDestroyActionMode, which resets the list and the fragment's mode
        // fields.
        if (fragment.actionMode != null) {
            fragment.actionMode.finish();
        }
    }

}

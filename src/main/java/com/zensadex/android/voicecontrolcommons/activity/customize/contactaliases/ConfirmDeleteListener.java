package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

/**
 * Runs when the delete confirmation is accepted. It removes each checked alias through the content
 * resolver, shows a toast if any ids were checked and then closes the action mode.
 */
final class ConfirmDeleteListener implements
        DialogInterface.OnClickListener {
    final AliasActionModeCallback callback;

    ConfirmDeleteListener(final AliasActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onClick(final DialogInterface dialog, int which) {
        final AliasListFragment fragment = this.callback.fragment;
        ContentResolver resolver = fragment.getActivity().getContentResolver();
        final long[] checked =  fragment.listView.getCheckedItemIds();
        // Each id becomes its own delete on the aliases URI plus the id; checked ids 3 and 7 give
        // two deletes, on .../3 and .../7.
        for (final long id : checked) {
            final String itemId = Long.toString(id);
            final Uri contentUri = AliasesContract.getAliasesUri(fragment.getActivity());
            final Uri itemUri = Uri.withAppendedPath(contentUri, itemId);
            resolver.delete(itemUri, null, null);
        }
        // With nothing checked, no delete runs and no toast is shown, but the action mode is still
        // finished below.
        if(checked.length>0) {
            Toast.makeText(fragment.getActivity(), R.string.message_customize_selected_items_removed, Toast.LENGTH_LONG).show();
        }
        if(fragment.actionMode != null) {
            fragment.actionMode.finish();
        }
    }
}

package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

/**
 * Called when the user picks a share target for the selected aliases. It turns each checked row id
 * into an alias content URI and has BackupWriter write those items to the backup file. If writing
 * succeeds, it finishes the action mode.
 */
final class ShareTargetListener implements
        ShareActionProvider.OnShareTargetSelectedListener {
    final AliasActionModeCallback callback;

    ShareTargetListener(AliasActionModeCallback callback) {
        this.callback = callback;
    }

    @Override
    public final boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
        final long[] checked =  callback.fragment.listView.getCheckedItemIds();
        // The array is sized to the checked count and filled in the same order; with nothing
        // checked, an empty array goes to the writer.
        final Uri[] data = new Uri[checked.length];

        for (int i = 0; i < checked.length; ++i) {
            final Uri aliasUri = ContentUris.withAppendedId(
                    AliasesContract.getAliasesUri(callback.fragment.getActivity()),
                    checked[i]);
            data[i] = aliasUri;
        }
        final BackupWriter writer = new BackupWriter(
                callback.fragment.getActivity(), data);
        try {
            writer.writeBackup(BackupWriter.getBackupFile());
        } catch (Exception e) {
            Toast.makeText(callback.fragment.getActivity(),
                    R.string.error_customize_create_share,
                    Toast.LENGTH_LONG).show();
            Log.e(AliasListFragment.TAG,
                    "Error occurred while exporting xml file",
                    e);
            return true;
        }
        if(callback.fragment.actionMode != null) {
            callback.fragment.actionMode.finish();
        }
        return false;
    }
}

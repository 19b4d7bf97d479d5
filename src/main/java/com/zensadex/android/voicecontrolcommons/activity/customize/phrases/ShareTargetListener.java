/*
 * When a share target is chosen, writes a backup file holding the actions checked in the list,
 * then ends the action mode. ActionListAdapter.getItemId returns the row position, so each checked
 * id is a list position and indexes the adapter directly.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.ShareActionProvider;
import android.util.Log;
import android.widget.Toast;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.backup.BackupWriter;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

final class ShareTargetListener implements ShareActionProvider.OnShareTargetSelectedListener
{
    final ActionModeCallback callback;

    ShareTargetListener(ActionModeCallback parent) {
        this.callback = parent;
    }

    @Override
    public final boolean onShareTargetSelected(ShareActionProvider source, Intent intent)
    {
        boolean consumeEvent = false;

        // convert current selected actions to URIs
        final long[] checkedIds = this.callback.fragment.listView.getCheckedItemIds();
        final Uri[] uris = new Uri[checkedIds.length];
        for (int i1 = 0; i1 < checkedIds.length; i1++)
        {
            final Action item =
                (Action) this.callback.fragment.adapter.getItem((int) checkedIds[i1]);

            uris[i1] = Uri.withAppendedPath(Uri.parse("content://action.uri"), item.id);
        }

        // create backup writer and write action backup file
        final BackupWriter backupWriter = new BackupWriter(this.callback.fragment.getActivity(), uris);
        try
        {
            backupWriter.writeBackup(BackupWriter.getBackupFile());
        }
        catch (Exception e1)
        {
            Toast.makeText(this.callback.fragment.getActivity(), R.string.error_customize_create_share,
                Toast.LENGTH_LONG).show();
            Log.e(CustomizeActionFragment.TAG, "Error occurred while exporting xml file", e1);
            // On failure the user sees a toast, the error is logged, and the action mode stays
            // open with its checks intact.
            return true;
        }

        // everything fine, continue and finish the contextual action mode
        if (null != this.callback.fragment.actionMode)
        {
            // Finishing the mode runs ActionModeCallback.onDestroyActionMode, which clears the
            // checks.
            this.callback.fragment.actionMode.finish();
        }

        return consumeEvent;
    }
}

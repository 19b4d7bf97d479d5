/*
 * Acts on the note account options dialog by item index: 0 signs in, 1 signs out, and any other
 * index is ignored.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.util.EvernoteAuth;

final class EvernoteOptionsListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;

    
    EvernoteOptionsListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        switch (i) {
            case 0:
                // The session is prepared before authenticate() is called on it. The progress
                // dialog is stored on the activity rather than dismissed here, and the user cannot
                // cancel it.
                ConfigActivity.prepareEvernoteSession(this.activity);
                this.activity.progressDialog = ProgressDialog.show(this.activity, null, this.activity.getString(R.string.config_add_note_msg_connecting_evernote), true, false);
                this.activity.evernoteSession.authenticate(this.activity);
                break;
            case 1:
                // Clearing the credentials is followed by a summary refresh, so the screen shows
                // the signed-out state.
                EvernoteAuth.clearCredentials(this.activity, this.activity.evernoteSession);
                this.activity.updateEvernoteSummary();
                break;
            default:
        }
    }
}

/*
 * Acts on the choice picked in the account options dialog by its item index. Index 0 starts the
 * OAuth sign-in screen for a result. Index 1 wipes the stored email settings and refreshes the
 * summary on the config screen. Any other index does nothing.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zensadex.android.voicecontrolcommons.account.activity.OauthActivity;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class AccountOptionsListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;

    
    AccountOptionsListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        switch (i) {
            case 0:
                // The sign-in result comes back to the activity's onActivityResult with request
                // code 1.
                this.activity.startActivityForResult(new Intent(this.activity, OauthActivity.class), 1);
                break;
            case 1:
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("emailPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // clear() drops every key in "emailPrefs", not only the account. The summary is
                // updated only after the editor is applied.
                edit.clear();
                AndroidUtils.applyEditor(edit);
                this.activity.updateEmailSummary();
                break;
            default:
        }
    }
}

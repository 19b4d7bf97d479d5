/*
 * Acts on the mail server options dialog by item index. Index 0 opens the server setup screen, 1
 * opens it in password change mode, and 2 erases the saved email settings; any other index does
 * nothing.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zensadex.android.voicecontrolcommons.account.activity.SmtpActivity;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

final class SmtpOptionsListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;

    
    SmtpOptionsListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final void onClick(DialogInterface anInterface, int i) {
        Intent intent;
        switch (i) {
            case 0:
                // Both setup paths use request code 1, so the result handler cannot tell them
                // apart by the code alone.
                this.activity.startActivityForResult(new Intent(this.activity, SmtpActivity.class), 1);
                return;
            case 1:
                intent = new Intent(this.activity, SmtpActivity.class);
                // The CHANGE_PASSWORD extra is the only difference between the two launches.
                intent.putExtra("CHANGE_PASSWORD", true);
                this.activity.startActivityForResult(intent, 1);
                return;
            case 2:
                SharedPreferences sharedPreferences = this.activity.getSharedPreferences("emailPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                // clear() removes every key in "emailPrefs", the same file the account options
                // listener wipes.
                edit.clear();
                AndroidUtils.applyEditor(edit);
                this.activity.updateEmailSummary();
                return;
            default:
        }
    }
}

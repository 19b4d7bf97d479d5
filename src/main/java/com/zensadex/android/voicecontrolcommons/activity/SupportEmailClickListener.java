/*
 * Opens a chooser to send a support email. The subject is the app name and version, and the body
 * is a preset message when one is set.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.Preference;

import com.zensadex.android.voicecontrol.R;

final class SupportEmailClickListener implements Preference.OnPreferenceClickListener {
    final ConfigActivity activity;

    
    SupportEmailClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent mail = new Intent("android.intent.action.SEND");
        PackageManager packageManager = this.activity.getPackageManager();
        String versionName = "";
        try {
            // If the package can't be found, the version stays empty and the subject ends with " -
            // ".
            versionName = packageManager.getPackageInfo(this.activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        mail.setType("plain/text");
        mail.putExtra("android.intent.extra.EMAIL", new String[]{"admin@support.example"});
        mail.putExtra("android.intent.extra.SUBJECT", this.activity.getString(R.string.app_name) + " - " + versionName);
        String message = this.activity.getString(R.string.mail_support_message);
        // The body is added only when the message has text other than whitespace or a lone
        // underscore. For example, "_" or "  " leaves the body out.
        if (!(message == null || "".equals(message.trim()) || "_".equals(message.trim()))) {
            mail.putExtra("android.intent.extra.TEXT", message);
        }
        // A null title makes the chooser use the system default.
        this.activity.startActivity(Intent.createChooser(mail, null));
        return true;
    }
}

/*
 * Dialog button handler that fills the app's store URL template with the CatLog package name. It
 * then starts a view intent for that URL from the config activity.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zensadex.android.voicecontrol.R;

/**
 * Opens the store page of the CatLog log viewer.
 */
final class InstallCatlogClickListener implements DialogInterface.OnClickListener {
    final ConfigActivity activity;

    InstallCatlogClickListener(ConfigActivity configActivity) {
        this.activity = configActivity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The app_store_url string is a format template, and its placeholder takes the package
        // name.
        String url = String.format(this.activity.getString(R.string.app_store_url), "com.nolanlawson.logcat");
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

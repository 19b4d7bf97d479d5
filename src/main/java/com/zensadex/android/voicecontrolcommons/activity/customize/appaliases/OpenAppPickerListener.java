/*
 * Click handler for the search icon that opens the app picker through pickApp, which ignores taps
 * while a pick is already pending.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.view.View;

final class OpenAppPickerListener implements android.view.View.OnClickListener {
    final AppAliasDetailActivity_ activity;
    OpenAppPickerListener(AppAliasDetailActivity_ appAliasDetailActivity) {
        super();
        activity = appAliasDetailActivity;
    }

    public final void onClick(View view) {
        activity.pickApp();
    }
}

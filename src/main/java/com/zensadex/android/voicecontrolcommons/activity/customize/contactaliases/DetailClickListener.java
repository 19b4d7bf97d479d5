package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.view.View;

/**
 * Forwards any click on the view it is attached to to pickContact on the given detail activity.
 */
final class DetailClickListener implements View.OnClickListener {
final ContactAliasDetailActivity_ activity;

    DetailClickListener(final ContactAliasDetailActivity_ activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        activity.pickContact();
    }
}

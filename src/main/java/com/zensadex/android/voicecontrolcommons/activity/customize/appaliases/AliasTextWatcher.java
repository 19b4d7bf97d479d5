/*
 * Marks an AppAliasDetailActivity as changed after any edit of its alias text, which makes leaving
 * the screen ask before discarding. Only afterTextChanged acts; the other two callbacks are empty.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.text.Editable;
import android.text.TextWatcher;

final class AliasTextWatcher implements TextWatcher {
    final AppAliasDetailActivity activity;
    AliasTextWatcher(AppAliasDetailActivity appAliasDetailActivity) {
        activity = appAliasDetailActivity;
    }

    public final void afterTextChanged(Editable editable) {
        activity.changed = true;
    }

    @Override
    public final void beforeTextChanged(CharSequence c, int i, int j, int k) {

    }

    @Override
    public final void onTextChanged(CharSequence c, int i, int j, int k) {

    }

}

/*
 * Marks the alias editor as changed on any text edit, so back, cancel or home then ask before
 * discarding; only the after-change callback does anything.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactAliasTextWatcher implements TextWatcher {

    final ContactAliasBaseActivity activity;

    ContactAliasTextWatcher(ContactAliasBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        activity.changed = true;
    }

}

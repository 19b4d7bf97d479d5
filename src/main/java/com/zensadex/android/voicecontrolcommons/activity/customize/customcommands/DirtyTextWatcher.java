/*
 * Text watcher that sets hasChanges on CustomCommandEditActivity2 after every edit, including text
 * set from code once it is attached; the other two callbacks do nothing.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.text.Editable;
import android.text.TextWatcher;

final class DirtyTextWatcher implements TextWatcher {
    private final CustomCommandEditActivity2 activity;

    DirtyTextWatcher(CustomCommandEditActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        activity.hasChanges = true;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }
}

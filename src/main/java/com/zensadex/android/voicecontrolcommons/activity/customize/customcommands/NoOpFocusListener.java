/*
 * Focus listener that holds a CustomCommandEditActivity2 reference but does nothing on any focus
 * change.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class NoOpFocusListener implements View.OnFocusChangeListener {
    private final CustomCommandEditActivity2 activity;

    NoOpFocusListener(CustomCommandEditActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {

    }
}

/*
 * Focus listener that records which phrase row holds focus by storing the phrase's UUID in the
 * activity, and clears it to null when focus leaves.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.View;

final class PhraseFocusListener2 implements View.OnFocusChangeListener
{
    final Phrase phrase;
    final CustomCommandEditActivity activity;

    PhraseFocusListener2 (CustomCommandEditActivity activity, Phrase phrase)
    {
        this.activity = activity;
        this.phrase = phrase;
    }

    @Override
    public final void onFocusChange (View v, boolean hasFocus)
    {
        if (hasFocus)
            activity.focusedItemId = phrase.uuid;
        else
            activity.focusedItemId = null;
    }
}

/*
 * Text watcher that marks the edit activity as changed after any edit to the field it watches,
 * even if the text ends up equal to its earlier value.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.text.Editable;
import android.text.TextWatcher;

final class ModifiedTextWatcher implements TextWatcher
{
    final CustomCommandEditActivity activity;
    
    ModifiedTextWatcher (CustomCommandEditActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public final void onTextChanged (CharSequence s, int start, int before, int count)
    {}

    @Override
    public final void beforeTextChanged (CharSequence s, int start, int count, int after)
    {}

    @Override
    public final void afterTextChanged (Editable s)
    {
        // Set on every edit and never cleared by this class.
        activity.changed = true;
    }
}

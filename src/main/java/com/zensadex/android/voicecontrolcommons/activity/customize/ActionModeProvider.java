/*
 * Lets a holder hand out its current support-library action mode.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize;

import android.support.v7.view.ActionMode;

public interface ActionModeProvider {

    public ActionMode getActionMode();
}

package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.os.Bundle;

public final class TaskerVariableFragmentBuilder extends org.a.a.a.b_2<TaskerVariableFragmentBuilder, TaskerVariableDialogFragment> {
    /**
     * Always builds a new TaskerVariableFragment; r gets this builder's bundle, where a(Bundle)
     * looks for "varItem".
     */
    public final TaskerVariableDialogFragment a()
    {
        TaskerVariableFragment frag = new TaskerVariableFragment();
        Bundle args = this.a;
        if (frag.p >= 0)
            throw new IllegalStateException("Fragment already active");
        frag.r = args;
        return frag;
    }
}

package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.os.Bundle;

public final class TaskerVariableFragmentBuilder extends org.androidannotations.api.builder.FragmentBuilder<TaskerVariableFragmentBuilder, TaskerVariableDialogFragment> {
    /**
     * Always builds a new TaskerVariableFragment; its arguments are this builder's bundle, where
     * onCreate looks for "varItem".
     */
    public final TaskerVariableDialogFragment build()
    {
        TaskerVariableFragment frag = new TaskerVariableFragment();
        Bundle args = this.args;
        frag.setArguments(args);
        return frag;
    }
}

package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.a.a.b.a_2;
import org.a.a.b.c_2;

public final class CommandsFragment extends CustomCommandListFragment implements a_2 
{
    private final c_2 modeHelper = new c_2 ();
    
    @Override
    public final void a (Bundle savedInstanceState)
    {
        // The value returned here is handed back to c_2.a after super.a, so the swap lasts only
        // for that call.
        c_2 oldHelper = c_2.a (modeHelper);
        // The action-mode flag is restored before super.a runs, so that call already sees the
        // saved state.
        if (savedInstanceState != null)
            inActionMode = savedInstanceState.getBoolean ("mActionModeEnabled");
        super.a (savedInstanceState);
        c_2.a (oldHelper);
    }
    
    private View rootView;
    
    @Override
    public final View findViewById (int viewId)
    {
        // Returns null before the view is created and after d clears it.
        if (rootView == null)
            return null;
        else
            return rootView.findViewById (viewId);
    }
    
    @Override
    public final View a (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.a (inflater, container, savedInstanceState);
        return rootView;
    }
    
    @Override
    public final void d ()
    {
        // The reference is dropped before super.d, so lookups during teardown return null.
        rootView = null;
        super.d ();
    }
    
    @Override
    public final void a (View view, Bundle savedInstanceState)
    {
        super.a (view, savedInstanceState);
        modeHelper.a (this);
    }
    
    @Override
    public final void e (Bundle outState)
    {
        super.e (outState);
        // This key must match the one read in a.
        outState.putBoolean ("mActionModeEnabled", inActionMode);
    }
}

/*
 * Subclass of the command list fragment that wires it into the AndroidAnnotations view-injection
 * lifecycle and persists the action-mode flag. onCreate swaps in this fragment's notifier while
 * super.onCreate runs, so listeners registered there attach to it, and onViewCreated fires them
 * once views exist. findViewById searches the root view held between onCreateView and
 * onDestroyView.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommandsFragment extends CustomCommandListFragment implements HasViews 
{
    private final OnViewChangedNotifier modeHelper = new OnViewChangedNotifier ();
    
    @Override
    public final void onCreate (Bundle savedInstanceState)
    {
        // The earlier notifier is put back right after super.onCreate, so registrations made
        // elsewhere are not captured here.
        OnViewChangedNotifier oldHelper = OnViewChangedNotifier.replaceNotifier (modeHelper);
        // Read before super.onCreate so the superclass already sees the restored action-mode
        // state.
        if (savedInstanceState != null)
            inActionMode = savedInstanceState.getBoolean ("mActionModeEnabled");
        super.onCreate (savedInstanceState);
        OnViewChangedNotifier.replaceNotifier (oldHelper);
    }
    
    private View rootView;
    
    @Override
    public final View findViewById (int viewId)
    {
        // Returns null before onCreateView and after onDestroyView, when no view tree is held.
        if (rootView == null)
            return null;
        else
            return rootView.findViewById (viewId);
    }
    
    @Override
    public final View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView (inflater, container, savedInstanceState);
        return rootView;
    }
    
    @Override
    public final void onDestroyView ()
    {
        rootView = null;
        super.onDestroyView ();
    }
    
    @Override
    public final void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated (view, savedInstanceState);
        modeHelper.notifyViewChanged (this);
    }
    
    @Override
    public final void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);
        // Written under the same key that onCreate reads back.
        outState.putBoolean ("mActionModeEnabled", inActionMode);
    }
}

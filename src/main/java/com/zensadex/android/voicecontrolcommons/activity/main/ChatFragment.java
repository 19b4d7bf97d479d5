package com.zensadex.android.voicecontrolcommons.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ChatFragment
    extends ChatLogFragment
    implements org.androidannotations.api.view.HasViews
{
    private final org.androidannotations.api.view.OnViewChangedNotifier viewInjector;
    private View view;
    
    public ChatFragment()
    {
        super();
        this.viewInjector = new org.androidannotations.api.view.OnViewChangedNotifier();
    }
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        // Make this fragment's notifier current while the superclass is created, then restore the previous one
        final org.androidannotations.api.view.OnViewChangedNotifier previousNotifier = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(viewInjector);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {        
        super.onViewCreated(view, savedInstanceState);
        
        this.viewInjector.notifyViewChanged(this);
    }
    
    /**
     * Returns null before the view is created and after onDestroyView() clears it.
     */
    @Override
    public final View findViewById(int id)
    {
        return (null == this.view) ? null : this.view.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The created view is kept for findViewById.
        this.view = super.onCreateView(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public final void onDestroyView()
    {
        // Cleared before super.onDestroyView(), so lookups return null from here on.
        this.view = null;
        super.onDestroyView();
    }
}

package com.zensadex.android.voicecontrolcommons.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ChatFragment
    extends ChatLogFragment
    implements org.a.a.b.a_2
{
    private final org.a.a.b.c_2 viewInjector;
    private View view;
    
    public ChatFragment()
    {
        super();
        this.viewInjector = new org.a.a.b.c_2();
    }
    
    @Override
    public final void a(Bundle savedInstanceState)
    {
        // Make this fragment's notifier current while the superclass is created, then restore the previous one
        final org.a.a.b.c_2 previousNotifier = org.a.a.b.c_2.a(viewInjector);
        super.a(savedInstanceState);
        org.a.a.b.c_2.a(previousNotifier);
    }

    @Override
    public final void a(View view, Bundle savedInstanceState)
    {        
        super.a(view, savedInstanceState);
        
        this.viewInjector.a(this);
    }
    
    /**
     * Returns null before the view is created and after d() clears it.
     */
    @Override
    public final View findViewById(int id)
    {
        return (null == this.view) ? null : this.view.findViewById(id);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The created view is kept for findViewById.
        this.view = super.a(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public final void d()
    {
        // Cleared before super.d(), so lookups return null from here on.
        this.view = null;
        super.d();
    }
}

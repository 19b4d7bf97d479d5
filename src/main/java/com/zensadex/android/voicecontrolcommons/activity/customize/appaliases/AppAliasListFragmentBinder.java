package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.a.a.b.a_2;
import org.a.a.b.c_2;

/**
 * Keeps actionModeEnabled across recreation under "mActionModeEnabled", so the parent can restart
 * the selection mode.
 */
public final class AppAliasListFragmentBinder extends AppAliasListFragment implements a_2 {

    private View rootView;
    private final c_2 viewBinder = new c_2();

    @Override
    public final void a(Bundle savedInstanceState) {
        c_2 previousInjector = c_2.a(this.viewBinder);
        // Restored during creation, before the view-created step reads the flag.
        if (savedInstanceState != null)
            actionModeEnabled = savedInstanceState.getBoolean("mActionModeEnabled");
        super.a(savedInstanceState);
        c_2.a(previousInjector);
    }

    @Override
    public final View findViewById(int mActionModeEnabled) {
        return this.rootView == null ? null : this.rootView.findViewById(mActionModeEnabled);
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.a(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public final void d() {
        // Cleared so findViewById returns null once the view is gone.
        this.rootView = null;
        super.d();
    }

    @Override
    public final void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        this.viewBinder.a(this);
    }

    @Override
    public final void e(Bundle outState) {
        super.e(outState);
        // Must use the same key that is read when the fragment is created.
        outState.putBoolean("mActionModeEnabled", actionModeEnabled);
    }

}

/*
 * Persists the action-mode flag across recreation and tracks the root view. The flag is saved
 * under "mActionModeEnabled" and read back in onCreate. A view-change notifier is installed during
 * creation and fired after onViewCreated.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppAliasListFragmentBinder extends AppAliasListFragment implements HasViews {

    private View rootView;
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousInjector = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        // Read before super.onCreate so that onViewCreated, which runs later, sees the restored
        // flag and restarts the mode.
        if (savedInstanceState != null)
            actionModeEnabled = savedInstanceState.getBoolean("mActionModeEnabled");
        super.onCreate(savedInstanceState);
        // The previous notifier is put back so the swap only covers this fragment's creation.
        OnViewChangedNotifier.replaceNotifier(previousInjector);
    }

    @Override
    public final View findViewById(int mActionModeEnabled) {
        // Returns null before onCreateView and after onDestroyView.
        return this.rootView == null ? null : this.rootView.findViewById(mActionModeEnabled);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        return this.rootView;
    }

    @Override
    public final void onDestroyView() {
        // Cleared before super so that lookups during teardown return null.
        this.rootView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mActionModeEnabled", actionModeEnabled);
    }

}

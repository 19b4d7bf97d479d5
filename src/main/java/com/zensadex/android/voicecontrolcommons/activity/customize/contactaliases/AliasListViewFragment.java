/*
 * Adds AndroidAnnotations view plumbing to the alias list. It keeps the created content view for
 * findViewById and notifies its own OnViewChangedNotifier once the view exists. It also saves and
 * restores the actionModeEnabled flag under the key mActionModeEnabled.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AliasListViewFragment extends AliasListFragment implements HasViews {
    private View contentView;
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // The flag is restored before super.onCreate, so it is already set when the base class's
        // onViewCreated decides whether to restart the action mode.
        if (savedInstanceState != null) {
            actionModeEnabled = savedInstanceState.getBoolean("mActionModeEnabled");
        }
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public final View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        return contentView;
    }

    @Override
    public final void onDestroyView() {
        contentView = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners are notified only after the base setup, so they see a fully configured list.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mActionModeEnabled", actionModeEnabled);
    }
}

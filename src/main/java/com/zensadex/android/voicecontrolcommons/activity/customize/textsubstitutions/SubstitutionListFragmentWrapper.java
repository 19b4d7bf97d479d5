/*
 * Hooks the list fragment into the androidannotations view-change notifier and keeps the selection
 * flag across state saves. onCreate swaps in its own notifier while the parent runs and restores
 * the previous one afterwards. onCreateView keeps the root view so findViewById can search it, and
 * onViewCreated notifies listeners once the parent has set up the list. The actionModeEnabled flag
 * is written under "mActionModeEnabled" on save and read back before the parent's onCreate.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.textsubstitutions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SubstitutionListFragmentWrapper
    extends SubstitutionListFragment
    implements HasViews
{

    private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

    private View rootView;

    @Override
    public void onCreate(Bundle bundle) {
        OnViewChangedNotifier injectorState = OnViewChangedNotifier.replaceNotifier(viewInjector);
        if (bundle!= null) {
            // Read before super.onCreate so the flag is already set when onViewCreated decides
            // whether to restart the mode.
            actionModeEnabled = bundle.getBoolean("mActionModeEnabled");
        }
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(injectorState);
    }

    @Override
    public View findViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return ((rootView == null)?null:rootView.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        viewInjector.notifyViewChanged(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBoolean("mActionModeEnabled", actionModeEnabled);
    }

}

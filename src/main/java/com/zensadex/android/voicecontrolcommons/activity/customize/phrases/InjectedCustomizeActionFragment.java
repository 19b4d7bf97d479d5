/*
 * Adds view tracking and keeps the contextual-mode flag across recreation. onCreate reads the flag
 * back under "mActionModeEnabled" before calling the parent, so
 * CustomizeActionFragment.onViewCreated can restart the action mode. onSaveInstanceState writes
 * the flag under the same key. onCreateView stores the view and onDestroyView clears it, and
 * findViewById looks up views in it, returning null while there is no view.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

/**
* Fragment for customizing voice activated actions.
*/
public final class InjectedCustomizeActionFragment extends CustomizeActionFragment implements org.androidannotations.api.view.HasViews
{
    private android.view.View view;
    private final org.androidannotations.api.view.OnViewChangedNotifier injectionHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public final void onCreate(final android.os.Bundle savedInstanceState)
    {
        // The fragment's own notifier is made current while the parent's onCreate runs, and the
        // previous notifier is restored afterwards.
        final org.androidannotations.api.view.OnViewChangedNotifier parentInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.injectionHelper);

        if (savedInstanceState != null)
        {
            this.actionModeEnabled = savedInstanceState.getBoolean("mActionModeEnabled");
        }

        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(parentInjector);
    }

    @Override
    public final android.view.View findViewById(int id)
    {
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public final android.view.View onCreateView(
        final android.view.LayoutInflater inflater,
        final android.view.ViewGroup container,
        final android.os.Bundle savedInstanceState
    )
    {
        this.view = super.onCreateView(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public final void onDestroyView()
    {
        this.view = null;
        super.onDestroyView();
    }

    @Override
    public final void onViewCreated(final android.view.View view, final android.os.Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Listeners registered with the notifier learn that the view is ready only after the
        // parent has set up the list and the action mode.
        this.injectionHelper.notifyViewChanged(this);

    }

    @Override
    public final void onSaveInstanceState(final android.os.Bundle outState)
    {

        super.onSaveInstanceState(outState);
        outState.putBoolean("mActionModeEnabled", this.actionModeEnabled);
    }
}

package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

/**
* Fragment for customizing voice activated actions.
*/
public final class InjectedCustomizeActionFragment extends CustomizeActionFragment implements org.a.a.b.a_2
{
    private android.view.View view;
    private final org.a.a.b.c_2 injectionHelper = new org.a.a.b.c_2();

    /**
     * actionModeEnabled is restored before super, so the later view setup already sees it and
     * restarts the action mode. The key must match the one written in e().
     */
    @Override
    public final void a(final android.os.Bundle savedInstanceState)
    {
        final org.a.a.b.c_2 parentInjector = org.a.a.b.c_2.a(this.injectionHelper);

        if (savedInstanceState != null)
        {
            this.actionModeEnabled = savedInstanceState.getBoolean("mActionModeEnabled");
        }

        super.a(savedInstanceState);
        org.a.a.b.c_2.a(parentInjector);
    }

    /**
     * Returns null before the view is created and after d() clears it.
     */
    @Override
    public final android.view.View findViewById(int id)
    {
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public final android.view.View a(
        final android.view.LayoutInflater inflater,
        final android.view.ViewGroup container,
        final android.os.Bundle savedInstanceState
    )
    {
        this.view = super.a(inflater, container, savedInstanceState);
        return this.view;
    }

    @Override
    public final void d()
    {
        this.view = null;
        super.d();
    }

    /**
     * The helper runs only after the base view setup is done.
     */
    @Override
    public final void a(final android.view.View view, final android.os.Bundle savedInstanceState)
    {
        super.a(view, savedInstanceState);
        this.injectionHelper.a(this);

    }

    @Override
    public final void e(final android.os.Bundle outState)
    {

        // Saves whether the contextual action mode was active, under the key read back in
        // a(Bundle).
        super.e(outState);
        outState.putBoolean("mActionModeEnabled", this.actionModeEnabled);
    }
}

package com.zensadex.android.voicecontrolcommons.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.a.a.b.a_2;
import org.a.a.b.c_2;

public final class MainFragment extends CommandListFragment implements
		a_2
{
	private View rootView;
	private final c_2 fragmentHelper = new c_2();

	@Override
	public final void a(Bundle bundle)
	{
		// Make this fragment's notifier current while the base class is created
		c_2 injector = c_2.a(fragmentHelper);
		super.a(bundle);
		c_2.a(injector);
	}

	@Override
	public final View findViewById(int id)
	{
		// Returns null before onCreateView runs and after d() clears rootView.
		View view = null;

		if (rootView != null)
		{
			view = rootView.findViewById(id);
		}

		return view;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Keeps the inflated root so findViewById can search inside it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public final void d()
	{
		rootView = null;
		super.d();
	}

	@Override
	public final void onViewCreated(View rootView, Bundle savedInstanceState)
	{
		super.onViewCreated(rootView, savedInstanceState);
		fragmentHelper.a(this);
	}

}

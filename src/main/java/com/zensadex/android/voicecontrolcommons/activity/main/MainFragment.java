/*
 * Wraps CommandListFragment for AndroidAnnotations view binding. The base onCreate runs with this
 * fragment's own notifier installed as the current one. The root view from the base onCreateView
 * is kept so findViewById can search it. Once the base onViewCreated returns, the notifier is told
 * that views are ready.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainFragment extends CommandListFragment implements
		HasViews
{
	private View rootView;
	private final OnViewChangedNotifier fragmentHelper = new OnViewChangedNotifier();

	@Override
	public final void onCreate(Bundle bundle)
	{
		// Make this fragment's notifier current while the base class is created
		OnViewChangedNotifier injector = OnViewChangedNotifier.replaceNotifier(fragmentHelper);
		super.onCreate(bundle);
		// replaceNotifier returns the notifier it displaced, and putting that one back stops this
		// fragment's notifier from staying current for other components.
		OnViewChangedNotifier.replaceNotifier(injector);
	}

	@Override
	public final View findViewById(int id)
	{
		// Returns null before onCreateView runs and after onDestroyView() clears rootView.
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
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		return rootView;
	}

	@Override
	public final void onDestroyView()
	{
		rootView = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View rootView, Bundle savedInstanceState)
	{
		super.onViewCreated(rootView, savedInstanceState);
		fragmentHelper.notifyViewChanged(this);
	}

}

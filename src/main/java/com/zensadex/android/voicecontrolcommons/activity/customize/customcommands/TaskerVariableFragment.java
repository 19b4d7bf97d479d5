/*
 * Concrete variable dialog, built by TaskerVariableFragmentBuilder. onCreate takes the edited
 * CommandReply from the "varItem" argument, or from saved state under the same key, before the
 * parent builds the dialog, and onSaveInstanceState writes it back under that key. It also keeps
 * the created view for findViewById and notifies the AndroidAnnotations view helper once the view
 * exists.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class TaskerVariableFragment extends TaskerVariableDialogFragment
		implements org.androidannotations.api.view.HasViews {

	private View view;
	private final org.androidannotations.api.view.OnViewChangedNotifier viewHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// install this fragment's notifier while creating, then restore the previous one
		org.androidannotations.api.view.OnViewChangedNotifier lastInjector = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(this.viewHelper);

		Bundle args = this.getArguments();
		String key;
		if ((args != null) && (args.containsKey(key = "varItem"))) {
			this.variable = ((CommandReply) args.getSerializable(key));
		}

		// Saved state takes precedence over the arguments, so the object stored in
		// onSaveInstanceState replaces the one originally passed in.
		if (savedInstanceState != null) {
			this.variable = ((CommandReply) savedInstanceState
					.getSerializable("varItem"));
		}
		super.onCreate(savedInstanceState);

		org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(lastInjector);
	}

	public final View findViewById(int resId) {
		View view = this.view;
		// Returns null before onCreateView has run and after onDestroyView.
		if (view == null) {
			view = null;
		} else {
			view = this.view.findViewById(resId);
		}
		return view;
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = super.onCreateView(inflater, container, savedInstanceState);
		return this.view;
	}

	public final void onDestroyView() {
		// The view is cleared before the parent tears it down, so lookups return null from then
		// on.
		this.view = null;
		super.onDestroyView();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.viewHelper.notifyViewChanged(this);
	}

	public static TaskerVariableFragmentBuilder builder() {
		return new TaskerVariableFragmentBuilder();
	}

	@Override
	public final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("varItem", this.variable);
	}
}

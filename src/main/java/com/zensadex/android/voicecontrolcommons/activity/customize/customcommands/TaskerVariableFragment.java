package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class TaskerVariableFragment extends TaskerVariableDialogFragment
		implements org.a.a.b.a_2 {

	private View view;
	private final org.a.a.b.c_2 viewHelper = new org.a.a.b.c_2();

	@Override
	public final void a(Bundle savedInstanceState) {
		// install this fragment's notifier while creating, then restore the previous one
		org.a.a.b.c_2 lastInjector = org.a.a.b.c_2.a(this.viewHelper);

		// The "varItem" argument gives the variable to edit; without it the dialog adds a new one.
		Bundle args = this.r;
		String key;
		if ((args != null) && (args.containsKey(key = "varItem"))) {
			this.variable = ((CommandReply) args.getSerializable(key));
		}

		// Saved state is read after the arguments, so after recreation the saved variable wins.
		if (savedInstanceState != null) {
			this.variable = ((CommandReply) savedInstanceState
					.getSerializable("varItem"));
		}
		super.a(savedInstanceState);

		org.a.a.b.c_2.a(lastInjector);
	}

	/**
	 * Returns null before the view exists and after d() clears it.
	 */
	public final View findViewById(int resId) {
		View view = this.view;
		if (view == null) {
			view = null;
		} else {
			view = this.view.findViewById(resId);
		}
		return view;
	}

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.view = super.a(inflater, container, savedInstanceState);
		return this.view;
	}

	public final void d() {
		this.view = null;
		super.d();
	}

	@Override
	public final void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		this.viewHelper.a(this);
	}

	public static TaskerVariableFragmentBuilder builder() {
		return new TaskerVariableFragmentBuilder();
	}

	@Override
	public final void e(Bundle outState) {
		super.e(outState);
		// This is the same "varItem" key that a(Bundle) reads back.
		outState.putSerializable("varItem", this.variable);
	}
}

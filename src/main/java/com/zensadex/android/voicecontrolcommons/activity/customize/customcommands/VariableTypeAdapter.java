/*
 * Spinner adapter over a fixed list of VariableItem rows, where each row's id is its position.
 * BaseAdapter's dropdown view also comes from getView, so each item's label appears in the
 * platform dropdown item layout.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

final class VariableTypeAdapter extends BaseAdapter {

	final TaskerVariableDialogFragment fragment;

	public VariableTypeAdapter(TaskerVariableDialogFragment fragment,
			List<VariableItem> list) {
		this.fragment = fragment;
		items = list;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int i) {
		return items.get(i);
	}

	public final long getItemId(int i) {
		return i;
	}

	public final View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled view is reused as it is, and only its label text is reset.
		if (view == null) {
			view = ((LayoutInflater) fragment.getActivity().getSystemService("layout_inflater"))
					.inflate(
							android.R.layout.simple_spinner_dropdown_item,
							viewgroup, false);
		}

		VariableItem variableItem = (VariableItem) getItem(i);
		((TextView) view.findViewById(android.R.id.text1))
				.setText(variableItem.label);

		return view;
	}

	private final List<VariableItem> items;
}

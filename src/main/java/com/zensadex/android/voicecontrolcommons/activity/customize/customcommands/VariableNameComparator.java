/*
 * Orders spinner rows by label, ignoring case, so "list" sorts before "Name"; the fragment
 * reference plays no part in the comparison.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import java.util.Comparator;

final class VariableNameComparator implements Comparator {
	final TaskerVariableDialogFragment fragment;

	VariableNameComparator(TaskerVariableDialogFragment fragment) {
		this.fragment = fragment;
	}

	public final int compare(Object obj, Object obj1) {
		VariableItem item = (VariableItem)obj;
		VariableItem item1 = (VariableItem)obj1;
		return item.label.compareToIgnoreCase(item1.label);
	}
}

/*
 * A multi-choice list preference stored as one ';'-joined string of entry values. When the dialog
 * is built, the stored string is parsed into the checked array, clicks update that array, and
 * closing with OK joins the checked values back and saves them. The array is shared by these three
 * steps and is only set once the dialog has been prepared.
 */
package com.zensadex.android.voicecontrolcommons.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

/**
 * A list preference where several entries can be checked. The checked entry values are stored as
 * one string, separated by ';'.
 */
public class ListPreferenceMultiSelect extends ListPreference implements
		DialogInterface.OnMultiChoiceClickListener {

	/**
	 * One flag per entry value, by index; null until the dialog is first built.
	 */
	private boolean[] checked;

	public ListPreferenceMultiSelect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return The values held by the given stored string, or null if it holds none.
	 */
	public String[] parseValues(String value) {
		// Null or empty gives null; otherwise e.g. "a;c" gives {"a", "c"}.
		if (value == null || value.length() == 0)
			return null;
		return value.split(";");
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		CharSequence[] entries = getEntries() != null ? getEntries() : new CharSequence[0];
		CharSequence[] values = getEntryValues() != null ? getEntryValues() : new CharSequence[0];
		String[] selected = parseValues(getValue());
		List<String> selectedList = Arrays.asList(selected != null ? selected : new String[0]);
		// Sized by the entry values, so entries and values are expected to line up index by index.
		checked = new boolean[values.length];
		for (int i = 0; i < values.length; i++)
			checked[i] = selectedList.contains(values[i].toString());
		builder.setMultiChoiceItems(entries, checked, this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// which is the clicked entry's index into checked.
		checked[which] = isChecked;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Cancel, or a close with no prepared dialog, leaves the stored value unchanged.
		if (positiveResult && checked != null) {
			StringBuilder value = new StringBuilder();
			// E.g. values a, b, c with flags true, false, true give "a;c"; no flags checked give
			// "".
			for (int i = 0; i < checked.length; i++) {
				if (checked[i]) {
					if (value.length() > 0)
						value.append(';');
					value.append(getEntryValues()[i]);
				}
			}
			// The change listener may veto the new value, in which case nothing is saved.
			if (callChangeListener(value.toString()))
				setValue(value.toString());
		}
	}
}

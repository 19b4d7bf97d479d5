/*
 * An int preference edited in a dialog with a seek bar from 0 to max. The stored value is loaded
 * when the preference starts, shown on the bar when the dialog opens, and saved only when the
 * dialog closes with OK and the change listener accepts it.
 */
package com.zensadex.android.voicecontrolcommons.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * An int preference set with a slider from 0 to android:max (default 100).
 */
public class SeekBarPreference extends DialogPreference {

	private final int max;
	private int value;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// max is read from the android namespace attribute, defaulting to 100 when absent.
		max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);
	}

	/**
	 * @return The text of the current value, for the summary.
	 */
	public CharSequence getSummaryText() {
		return Integer.toString(value);
	}

	@Override
	protected View onCreateDialogView() {
		seekBar = new SeekBar(getContext());
		seekBar.setMax(max);
		// The bar opens on the value last loaded or saved.
		seekBar.setProgress(value);
		return seekBar;
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// Only an OK close accepted by the change listener updates and saves the value.
		if (positiveResult && callChangeListener(seekBar.getProgress())) {
			value = seekBar.getProgress();
			persistInt(value);
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A declared default that is not an int falls back to 0.
		return a.getInt(index, 0);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current value serves as the fallback for a missing stored int;
		// otherwise the default is used and saved so later reads find it.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
		if (!restorePersistedValue)
			persistInt(value);
	}
}

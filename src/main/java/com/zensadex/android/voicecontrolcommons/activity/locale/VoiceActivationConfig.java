/*
 * Lets the user choose on or off for voice activation and hands that choice back to the plugin
 * host as a result intent. onCreate sanitizes the incoming intent and its nested bundle, fills a
 * single-choice list from the onOff_values array, and on a first creation checks the row that
 * matches the stored boolean. finish turns the checked row back into a resource id, writes the
 * boolean and a readable blurb into the result, and sets RESULT_OK unless the inherited cancelled
 * flag is set or no row is checked. indexOfResourceId and resourceIdAt both read the same
 * onOff_values array, so list positions and array positions always line up.
 */
package com.zensadex.android.voicecontrolcommons.activity.locale;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.plugin.BundleSanitizer;
import com.zensadex.android.voicecontrolcommons.plugin.PluginBundles;

import java.util.NoSuchElementException;

public class VoiceActivationConfig
	extends LocalePluginActivity
{
	private ListView listView;

	public VoiceActivationConfig()
	{
		super();
		listView = null;
	}

	@Override
	protected final String getPluginTitle()
	{
		return getString(R.string.title_locale_plugin_voice_activation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The outer intent is sanitized before its bundle extra is read, and the bundle is then
		// sanitized on its own before PluginBundles inspects it.
		BundleSanitizer.clearIfCorrupt(getIntent());
		Bundle pluginBundle = getIntent().getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleSanitizer.clearIfCorrupt(pluginBundle);
		setContentView(R.layout.commons_locale_voice_activation);
		listView = (ListView)findViewById(android.R.id.list);
		listView.setAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_single_choice, android.R.id.text1, getResources().getStringArray(R.array.onOff_values)));
		// The check is restored only when savedInstanceState is null, so after a rotation the
		// ListView keeps its own restored check state. A missing or invalid bundle leaves no row
		// checked.
		if ((null == savedInstanceState) && (PluginBundles.isValidPluginBundle(pluginBundle)))
		{
			final boolean value = pluginBundle.getBoolean("com.zensadex.android.voicecontrolcommons.extra.VOICE_ACTIVATION_BOOLEAN_STATE");
			// Example: a stored true looks up label_onOff_on in onOff_values, and the index where
			// that id sits becomes the checked row.
			final int position = indexOfResourceId(getApplicationContext(), value ? R.string.label_onOff_on : R.string.label_onOff_off);
			listView.setItemChecked(position, true);
		}
	}

	/**
	 * Scans onOff_values in order and returns the first position whose resource id equals the
	 * target. Entries with no resource read as 0. If nothing matches, the TypedArray is still
	 * recycled in finally before NoSuchElementException is thrown.
	 */
	private static int indexOfResourceId(Context context, int targetResourceId)
	{
		TypedArray resourceIds = null;
		try
		{
			resourceIds = context.getResources().obtainTypedArray(R.array.onOff_values);
			for(int i = 0; i < resourceIds.length(); ++i)
			{
				if(resourceIds.getResourceId(i, 0) == targetResourceId)
				{
					return i;
				}
			}
		}
		finally
		{
			// Recycle the TypedArray, to be a good citizen.
			if(null != resourceIds)
			{
				resourceIds.recycle();
			}
		}
		
		throw new NoSuchElementException();
	}

	/**
	 * Does the reverse lookup from a list position to the resource id stored there. A result of 0
	 * means there is no resource at that index and leads to IndexOutOfBoundsException, thrown only
	 * after finally has recycled the array.
	 */
	private static int resourceIdAt(Context context, int index)
	{
		TypedArray resourceIds = null;
		try
		{
			resourceIds = context.getResources().obtainTypedArray(R.array.onOff_values);
			final int itemId = resourceIds.getResourceId(index, 0);
			if(0 != itemId)
			{
				return itemId;
			}
		}
		finally
		{
			// Recycle the TypedArray, to be a good citizen.
			if(null != resourceIds)
			{
				resourceIds.recycle();
			}
		}
		
		throw new IndexOutOfBoundsException();
	}
	
	@Override
	public void finish()
	{
		final boolean microphoneInitialValue;
		
		// -1 means no row is checked. In that case, or when cancelled, no result intent is set
		// before super.finish().
		if (!cancelled && -1 != listView.getCheckedItemPosition())
		{
			final int itemResourceId = resourceIdAt(getApplicationContext(), listView.getCheckedItemPosition());
			// The row is matched by resource id rather than by position, so reordering
			// onOff_values does not change which boolean is saved.
			if (R.string.label_onOff_on == itemResourceId)
			{
				microphoneInitialValue = true;
			}
			else if (R.string.label_onOff_off == itemResourceId)
			{
				microphoneInitialValue = false;
			}
			else
			{
				throw new AssertionError();
			}
			
			final Intent resultIntent = new Intent();
			Bundle resultBundle = PluginBundles.createPluginBundle(getApplicationContext());
			resultBundle.putBoolean("com.zensadex.android.voicecontrolcommons.extra.VOICE_ACTIVATION_BOOLEAN_STATE", microphoneInitialValue);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", resultBundle);
			
			getApplicationContext();
			// The blurb is a short readable summary that goes beside the bundle in the result
			// intent.
			String intentStringString = microphoneInitialValue ? getString(R.string.label_locale_plugin_voice_activation_on) : getString(R.string.label_locale_plugin_voice_activation_off);
			resultIntent.putExtra("com.twofortyfouram.locale.intent.extra.BLURB", intentStringString);
			
			setResult(RESULT_OK, resultIntent);
		}
		super.finish();
	}
}

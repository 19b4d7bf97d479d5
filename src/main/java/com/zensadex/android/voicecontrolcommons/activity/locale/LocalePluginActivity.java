package com.zensadex.android.voicecontrolcommons.activity.locale;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Base of a Locale/Tasker plug-in edit screen: titled by the plug-in, its menu offers Done and
 * Cancel. Done and Back finish with the setting; Cancel sets cancelled first, so the subclass's
 * finish() leaves the result unset.
 */
public abstract class LocalePluginActivity extends Activity
{
	protected boolean cancelled = false;

	protected abstract String getPluginTitle();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getPluginTitle());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, android.R.string.ok, Menu.NONE, android.R.string.ok);
		menu.add(Menu.NONE, android.R.string.cancel, Menu.NONE, android.R.string.cancel);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		cancelled = item.getItemId() == android.R.string.cancel;
		finish();
		return true;
	}
}

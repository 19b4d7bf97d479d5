/*
 * Runnable that asks MainActivity for its startup check, but only when built with show set to
 * true; otherwise running it does nothing.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

final class DeferredActivityCallback implements Runnable
{
	final MainActivity activity;
	final boolean show;

	DeferredActivityCallback(MainActivity activity, boolean show)
	{
		this.activity = activity;
		this.show = show;
	}

	@Override
	public final void run()
	{
		if (show)
		{
			this.activity.checkStartup();
		}
	}
}

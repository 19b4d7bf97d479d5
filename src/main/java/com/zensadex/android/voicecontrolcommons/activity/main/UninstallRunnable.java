/*
 * Opens the system uninstall screen for one fixed package and then closes MainActivity.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

final class UninstallRunnable implements Runnable
{
	final MainActivity activity;

	UninstallRunnable(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		Uri oldPkg = Uri.parse("package:"
				+ "com.zensadex.android.voicecontroltest");
		Intent intentClean = null;
		// ACTION_UNINSTALL_PACKAGE exists from API level 14, so older platforms fall back to
		// ACTION_DELETE with the same package URI.
		if (Build.VERSION.SDK_INT >= 14)
		{
			intentClean = new Intent(Intent.ACTION_UNINSTALL_PACKAGE,
					oldPkg);
		}
		else
		{
			intentClean = new Intent(Intent.ACTION_DELETE, oldPkg);
		}
		this.activity.startActivity(intentClean);
		this.activity.finish();
	}
}

/*
 * Orders ActivityInfo objects alphabetically by their loaded label, ignoring case, using the
 * PackageManager given at construction.
 */
package com.zensadex.android.voicecontrolcommons.activity.picker;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Comparator;

final class AppLabelComparator implements Comparator
{
	final LoadAppsTask task;
	final PackageManager packageManager;

	AppLabelComparator(LoadAppsTask task, PackageManager packageManager)
	{
		this.task = task;
		this.packageManager = packageManager;
	}

	@Override
	public final int compare(Object lhs, Object rhs)
	{
		ActivityInfo a = (ActivityInfo) lhs;
		ActivityInfo b = (ActivityInfo) rhs;
		CharSequence labB = b.loadLabel(this.packageManager);
		CharSequence labA = a.loadLabel(this.packageManager);
		// Labels are loaded again on each comparison. For example, "maps" sorts before "Notes"
		// because case is ignored.
		return labA.toString().compareToIgnoreCase(labB.toString());
	}
}

/*
 * Builds the picker's data. doInBackground gathers each activity resolved for a launcher MAIN
 * intent, sorts them by label and returns the list. onPostExecute sets that list on the picker's
 * list view through an AppListAdapter and clears the activity's reference to the task. If the task
 * is cancelled, the picker is finished instead.
 */
package com.zensadex.android.voicecontrolcommons.activity.picker;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.zensadex.android.voicecontrolcommons.d.ProgressTask;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

final class LoadAppsTask extends ProgressTask
{
	final AppPickerActivity activity;

	private final Context context;

	@Override
	protected final Object doInBackground(Object[] params)
	{
		PackageManager pm = this.context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> availableActivities = this.context
				.getPackageManager()
				.queryIntentActivities(mainIntent, 0);
		List<ActivityInfo> apps = new LinkedList<ActivityInfo>();

		for (ResolveInfo ri : availableActivities)
		{
			// Entries without activityInfo are skipped, so the sort and the adapter only see
			// activity records.
			if (ri.activityInfo != null)
			{
				apps.add(ri.activityInfo);
			}
		}

		for (ActivityInfo ai : apps)
		{
			ai.loadIcon(pm);
			ai.loadLabel(pm);
		}

		Collections.sort(apps, new AppLabelComparator(this, pm));

		return apps;
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onPostExecute(Object result)
	{
		// The cast relies on result being the list returned by doInBackground.
		List<ActivityInfo> results = (List<ActivityInfo>) result;
		super.onPostExecute(results);

		AppListAdapter adapter = new AppListAdapter(this.activity, results,
				this.activity.getPackageManager());
		this.activity.listView.setAdapter(adapter);

		this.activity.loadTask = null;
	}

	public LoadAppsTask(AppPickerActivity activity, Context context)
	{
		super(context);

		this.activity = activity;
		this.context = context;

		setProgressMessage("Loading application list", true);
	}

	@Override
	public final void onCancelled()
	{
		super.onCancelled();
		// With no list to show, the picker is closed rather than left empty.
		this.activity.finish();
	}

}

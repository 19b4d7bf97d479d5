/*
 * Turns a tap in the app list into the picker's result. The chosen activity becomes a launcher
 * intent, returned with RESULT_OK, and then the picker closes.
 */
package com.zensadex.android.voicecontrolcommons.activity.picker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;

final class AppPickedListener implements AdapterView.OnItemClickListener
{
	final AppPickerActivity activity;

	AppPickedListener(AppPickerActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		AppListAdapter adapter = (AppListAdapter) parent.getAdapter();
		ActivityInfo item = (ActivityInfo) adapter.getItem(position);

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Package name plus ActivityInfo.name identify exactly the tapped activity, and NEW_TASK
		// lets the caller start it in a new task.
		intent.setComponent(new ComponentName(item.packageName, item.name));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}

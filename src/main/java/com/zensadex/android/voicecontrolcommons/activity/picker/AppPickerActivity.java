/*
 * Screen that lists launchable apps. It binds the list view and its tap listener, then starts
 * LoadAppsTask, which fills the list and later clears loadTask.
 */
package com.zensadex.android.voicecontrolcommons.activity.picker;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;

public class AppPickerActivity extends Activity
{

	ListView listView;
	LoadAppsTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commons_app_picker);

		this.listView = (ListView) findViewById(R.id.lvApps);
		this.listView.setOnItemClickListener(new AppPickedListener(this));

		this.loadTask = new LoadAppsTask(this, this);
		this.loadTask.execute();
	}
}

/*
 * Supplies one row per ActivityInfo in the given list to a ListView, showing each app's icon and
 * label. Positions index straight into the list, and an item's id is its position. The list is
 * stored as given, not copied.
 */
package com.zensadex.android.voicecontrolcommons.activity.picker;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;

import java.util.List;

public final class AppListAdapter extends BaseAdapter
{
	private Context context;
	private List<ActivityInfo> apps;
	private PackageManager packageManager;

	public AppListAdapter(Context context, List<ActivityInfo> apps, PackageManager packageManager)
	{
		this.context = context;
		this.apps = apps;
		this.packageManager = packageManager;
	}

	@Override
	public final int getCount()
	{
		return this.apps.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return this.apps.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		final ActivityInfo app = this.apps.get(position);
		if (convertView == null)
		{
			// A row is inflated without a parent only when no recycled view is offered; recycled
			// rows are simply rebound below.
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.commons_app_picker_row, null);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		TextView txtName = (TextView) convertView.findViewById(R.id.tvName);

		// Icon and label are loaded from the PackageManager on every bind rather than cached.
		imgIcon.setImageDrawable(app.loadIcon(this.packageManager));
		txtName.setText(app.loadLabel(this.packageManager));

		return convertView;
	}

}

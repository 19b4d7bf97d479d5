/*
 * Backs a two-level expandable list where each group is a map key and its children are the Action
 * objects stored under it. The constructor splits the map into two lists indexed by group
 * position, and every getter, row builder and selectability check reads through them. Rows reuse
 * recycled views through holders kept in each view's tag. ActionUtils decides whether an action is
 * enabled, both for the disabled label and for selection.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;
import com.zensadex.android.voicecontrolcommons.util.ActionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ActionListAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private final List<String> groupKeys;
	private final List<List<Action>> actionsByGroup;

	public ActionListAdapter(Context context, Map<String, List<Action>> data)
	{
		this.context = context;
		// Both lists come from the same map, so key i lines up with action list i as long as
		// values() and keySet() walk the map in the same order. They are copies, so later changes
		// to the map are not seen.
		this.actionsByGroup = new ArrayList<List<Action>>(data.values());
		this.groupKeys = new ArrayList<String>(data.keySet());
	}

	@Override
	public final int getGroupCount()
	{
		return this.groupKeys.size();
	}

	@Override
	public final int getChildrenCount(int groupPosition)
	{
		return this.actionsByGroup.get(groupPosition).size();
	}

	@Override
	public final Object getGroup(int groupPosition)
	{
		return this.groupKeys.get(groupPosition);
	}

	@Override
	public final Object getChild(int groupPosition, int childPosition)
	{
		return this.actionsByGroup.get(groupPosition).get(childPosition);
	}

	@Override
	public final long getGroupId(int groupPosition)
	{
		return groupPosition;
	}

	@Override
	public final long getChildId(int groupPosition, int childPosition)
	{
		// Packs both positions into one id: for example, group 2 and child 5 give 200005.
		return groupPosition * 100000 + childPosition;
	}

	@Override
	public final boolean hasStableIds()
	{
		// Ids are derived from positions, so they change whenever the data shifts.
		return false;
	}

	@Override
	public final View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent)
	{
		GroupViewHolder holder;

		// A fresh row is inflated only when no recycled view is offered, and its holder is stored
		// in the tag so later calls skip the view lookups.
		if (convertView == null)
		{
			convertView = ((LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.commons_main_group_row, parent,
							false);

			holder = new GroupViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.txtRowTitle);
			convertView.setTag(holder);
		}
		else
		{
			holder = (GroupViewHolder) convertView.getTag();
		}

		String group = (String) getGroup(groupPosition);
		TextView txtGroupTitle = holder.title;

		// The standard group shows a localized name, and any other group is titled with the short
		// text of its first action.
		if ("standardActions".equals(group))
		{
			txtGroupTitle
					.setText(this.context
							.getString(R.string.group_standard_name));
		}
		else
		{
			Action firstAction = (Action) getChild(groupPosition, 0);
			if (firstAction != null)
			{
				txtGroupTitle.setText(firstAction.shortText);
			}
		}

		return convertView;
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent)
	{
		ChildViewHolder holder;

		if (convertView == null)
		{
			convertView = ((LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.commons_main_info_row, parent,
							false);

			holder = new ChildViewHolder();
			holder.icon = (ImageView) convertView
					.findViewById(R.id.imgRowIcon);
			holder.title = (TextView) convertView
					.findViewById(R.id.txtRowTitle);
			holder.description = (TextView) convertView
					.findViewById(R.id.txtRowDescription);
			holder.disabledLabel = (TextView) convertView
					.findViewById(R.id.txtRowDisabled);
			convertView.setTag(holder);

			ImageView utilityIcon = (ImageView) convertView
					.findViewById(R.id.imgRowIcon);
			// The alpha is set only when the row is first inflated, and recycled rows keep it.
			// holder.icon is this same view, found by the same id.
			utilityIcon.setAlpha(70);
		}
		else
		{
			holder = (ChildViewHolder) convertView.getTag();
		}

		Action action = (Action) getChild(groupPosition, childPosition);

		if (action != null)
		{
			ImageView icon = holder.icon;
			TextView title = holder.title;
			TextView description = holder.description;
			TextView disabledLabel = holder.disabledLabel;

			if (ActionUtils.isActionEnabled(this.context, action))
			{
				disabledLabel.setVisibility(View.GONE);
			}
			else
			{
				disabledLabel.setVisibility(View.VISIBLE);
			}

			title.setText(action.title);
			description.setText(action.displayHint);

			// A nonzero priority is passed straight to setImageResource as a drawable id.
			// INVISIBLE, unlike GONE, keeps the icon's layout space.
			if (action.priority != 0)
			{
				icon.setVisibility(View.VISIBLE);
				icon.setImageResource(action.priority);
			}
			else
			{
				icon.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	@Override
	public final boolean isChildSelectable(int groupPosition, int childPosition)
	{
		String groupId = (String) getGroup(groupPosition);
		// Rows in the special group can never be selected. Others are selectable only while
		// ActionUtils reports the action enabled.
		if ("special".equals(groupId))
		{
			return false;
		}
		Action action = (Action) getChild(groupPosition, childPosition);
		return ActionUtils.isActionEnabled(this.context, action);
	}

}

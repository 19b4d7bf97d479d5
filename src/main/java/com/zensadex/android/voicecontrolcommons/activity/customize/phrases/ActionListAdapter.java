package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.List;

/**
 * Mixes Action rows and GroupHeader rows in one list. Only Action rows are clickable.
 */
final class ActionListAdapter extends BaseAdapter
{

    private List<Object> items;

    private final Context context;



    public ActionListAdapter(final Context context)
    {
        this.context = context;
    }

    /**
     * Changes the items of this adapter.  The list passed in becomes the new list
     * managed by the Adapter.  A notifyDataSetChanged() is
     * triggered.
     *
     * @param data List of {@link Action}s and group headers, or null to only
     * call notifyDataSetInvalidated()
     */
    public final void setItems(final List<Object> data)
    {
        if (data != null)
        {
            this.items = data;
            notifyDataSetChanged();
        }
        else
        {
            notifyDataSetInvalidated();
        }
    }


    @Override
    public final int getCount()
    {
        // Zero until the first non-null list is set. getItem and getView do not guard against a
        // null list.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public final Object getItem(int position)
    {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position)
    {
        // The id is the position. ShareTargetListener relies on this to map checked ids back to
        // items.
        return position;
    }

    /**
     * type 0: actions
     * type 1: group headers
     * {@inheritDoc}
     */
    @Override
    public final int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public final int getItemViewType(final int position)
    {
        // Anything that is not an Action is treated as a GroupHeader. The recycled view passed to
        // getView then always matches the item's type.
        return (this.items.get(position) instanceof Action) ? 0 : 1;
    }

    @Override
    public final boolean hasStableIds()
    {
        return true;
    }

    @Override
    public final boolean isEnabled(final int position)
    {
        // Only action rows can be clicked or checked; headers cannot.
        return getItemViewType(position) == 0;
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final View getView(int position, View view, ViewGroup list)
    {
        final LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final Object item = this.items.get(position);

        // its an action!
        if (item instanceof Action)
        {
            // Create a view for the action
            if (view == null)
            {
                // From Honeycomb on, the activated layout highlights checked rows. Older versions
                // use the checkmark layout.
                final int layout =
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                                android.R.layout.simple_list_item_activated_1 :
                                android.R.layout.simple_list_item_checked;
                view = inflater.inflate(layout, list, false);
            }
            final Action action = (Action) item;
            // Set the title view
            final TextView txtTitle =
                    (TextView) view.findViewById(android.R.id.text1);
            txtTitle.setText(action.title);
        }
        // its a group header!
        else
        {
            // Create a view for the group header
            if (view == null)
            {
                view = inflater.inflate(R.layout.commons_main_group_row, list, false);
            }
            final GroupHeader header = (GroupHeader) item;
            // Set the title view
            final TextView txtTitle = (TextView) view.findViewById(R.id.txtRowTitle);
            txtTitle.setText(header.text);
        }


        return view;
    }

}

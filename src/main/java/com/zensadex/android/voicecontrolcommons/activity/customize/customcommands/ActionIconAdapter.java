/*
 * Cursor adapter for a selectable-icon list row that turns a numeric column value into an action
 * icon. The base adapter binds the mapped columns and calls setViewImage for image targets; it is
 * built with a null cursor, so one has to be supplied before rows appear.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.customcommands;

import android.content.Context;
import android.widget.ImageView;

import com.zensadex.android.voicecontrol.R;

final class ActionIconAdapter extends android.support.v4.widget.SimpleCursorAdapter
{
	final CustomCommandListFragment owner;
    public ActionIconAdapter (CustomCommandListFragment owner, Context context, String[] from, int[] to)
    {
        super (context, R.layout.commons_list_item_selectable_icon, null, from, to, 0);
        this.owner = owner;
    }

    @Override
    public final void setViewImage (ImageView target, String value)
    {
        switch (Integer.parseInt (value))
        {
            case 0:
                target.setImageResource (R.drawable.icon_chat);
                break;
            case 1:
                target.setImageResource (R.drawable.icon_tasker);
                break;
            // Any other number clears the image, while a non-numeric or null value makes parseInt
            // throw NumberFormatException.
            default:
                target.setImageDrawable (null);
        }
    }
}

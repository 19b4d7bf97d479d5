/*
 * Turns a click on a command row into a launch of EngineActivity, restricted to this app's
 * package, with the clicked Action's id as an extra. The fragment's adapter is read at click time,
 * so clicks before a load or after a loader reset return false, and the list view handles them
 * with its default behavior.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.zensadex.android.voicecontrolcommons.activity.EngineActivity;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

final class CommandClickListener
    implements
        ExpandableListView.OnChildClickListener
{
    final CommandListFragment fragment;

    CommandClickListener(final CommandListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    {
        boolean handled;
        
        handled = false;
        
        if(null != fragment.adapter)
        {
            final Action action = (Action)fragment.adapter.getChild(groupPosition, childPosition);
            // A null child also falls through unhandled.
            if(null != action)
            {
                final Intent startIntent = new Intent(fragment.getActivity(), EngineActivity.class);
                startIntent.setPackage(fragment.getActivity().getPackageName());
                // MainActivity uses the same extra key for its quick help item, so EngineActivity
                // receives both launches in the same way.
                startIntent.putExtra("com.zensadex.android.voicecontrolcommons.EXTRA_ACTION_ID", action.id);
                fragment.startActivity(startIntent);
                handled = true;
            }
        }
        
        return handled;
    }
}

package com.zensadex.android.voicecontrolcommons.activity.main;

import android.os.Bundle;
import android.support.v4.app.ao;
import android.support.v4.app.as;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.List;
import java.util.Map;

/**
 * Expandable list of commands, one group per map key, with every group expanded.
 */
public class CommandListFragment
    extends ao
    implements
        as
{
    ActionListAdapter adapter;
    private ExpandableListView listView;
    
    
    public CommandListFragment()
    {
        super();
        this.adapter = null;
        this.listView = null;
    }
    
    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        c(true);
    }
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        return inflater.inflate(R.layout.commons_main_command_list, container, false);
    }
    
    @Override
    public void a(View view, Bundle savedInstanceState)
    {        
        super.a(view, savedInstanceState);
        
        this.listView = (ExpandableListView)o();
        // adapter may still be null here. It is attached when the loader result arrives.
        this.listView.setAdapter(this.adapter);
        
        this.listView.setOnChildClickListener(new CommandClickListener(this));
    }

    
    @Override
    public final void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);
        
        h().a(null, this);
    }
    
    @Override
    public final android.support.v4.a.j<Map<String, List<Action>>> a()
    {
        return new CommandLoader(D);
    }

    @Override
    public final void a(Object data)
    {
        Map<String, List<Action>> actionMap = (Map<String, List<Action>>)data;
        
        // Every result replaces the adapter entirely rather than updating it.
        this.adapter = new ActionListAdapter(D, actionMap);
        
        // With no list yet, the adapter is kept and attached once the list view is set up.
        if(null != this.listView)
        {
            this.listView.setAdapter(adapter);
            // Positions 0 to size-1 cover every group.
            for(int position = 0; position < actionMap.size(); ++position)
            {
                this.listView.expandGroup(position);
            }
        }
    }

    @Override
    public final void b()
    {
        // The field is cleared too, so CommandClickListener finds no stale adapter.
        this.adapter = null;
        if(null != this.listView)
        {
            listView.setAdapter((ExpandableListAdapter)null);
        }
    }
}

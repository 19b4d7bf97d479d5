/*
 * Shows the available actions grouped into an expanded ExpandableListView, with loading done off
 * the main thread by CommandLoader. The view and the load can finish in either order.
 * onViewCreated attaches whatever adapter exists at that moment, possibly null. onLoadFinished
 * builds a new ActionListAdapter and attaches it only if the list view already exists.
 * onLoaderReset clears both. CommandClickListener reads the package-private adapter field when a
 * click arrives.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.List;
import java.util.Map;

public class CommandListFragment
    extends ListFragment
    implements
        LoaderManager.LoaderCallbacks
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
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {        
        // The layout must hold an ExpandableListView with the id ListFragment looks up,
        // android.R.id.list, because getListView's result is cast to ExpandableListView.
        return inflater.inflate(R.layout.commons_main_command_list, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {        
        super.onViewCreated(view, savedInstanceState);
        
        this.listView = (ExpandableListView)getListView();
        // On the first creation the adapter is usually still null here, and onLoadFinished
        // attaches the real one later.
        this.listView.setAdapter(this.adapter);
        
        this.listView.setOnChildClickListener(new CommandClickListener(this));
    }

    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        getLoaderManager().initLoader(0, null, this);
    }
    
    @Override
    public final android.support.v4.content.Loader<Map<String, List<Action>>> onCreateLoader(int id, Bundle args)
    {
        return new CommandLoader(getActivity());
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data)
    {
        Map<String, List<Action>> actionMap = (Map<String, List<Action>>)data;
        
        // Each load produces a fresh adapter instead of updating the old one.
        this.adapter = new ActionListAdapter(getActivity(), actionMap);
        
        if(null != this.listView)
        {
            this.listView.setAdapter(adapter);
            // Expands each group from 0 to size - 1. For example, a map holding 3 groups expands
            // positions 0, 1 and 2. This assumes the adapter exposes one group per map entry.
            for(int position = 0; position < actionMap.size(); ++position)
            {
                this.listView.expandGroup(position);
            }
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        this.adapter = null;
        if(null != this.listView)
        {
            listView.setAdapter((ExpandableListAdapter)null);
        }
    }
}

/*
 * Lists every loaded action under group headers. A tap opens an action for configuration, and a
 * long press selects several actions for sharing. Loading starts in onActivityCreated behind a
 * progress indicator, and onLoadFinished flattens the grouped map into header and action rows for
 * ActionListAdapter. The actionMode and actionModeEnabled fields are shared with
 * ItemLongClickListener, ActionModeCallback and ShareTargetListener.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.phrases;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.ActionModeProvider;
import com.zensadex.android.voicecontrolcommons.core.action.model.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment that displays a list of actions (phrases + voice rec + action). Clicking an action opens
 * {@link com.zensadex.android.voicecontrolcommons.activity.customize.phrases.CustomizeActionConfigActivity}
 * to further customize it; a long click starts a contextual action mode for sharing.
 */
public class CustomizeActionFragment
    extends ListFragment implements LoaderManager.LoaderCallbacks, ActionModeProvider
{

    /**
     * Log tag, also used by ShareTargetListener when writing the share backup fails.
     */
    static final String TAG = CustomizeActionFragment.class.getSimpleName();

    ListView listView;

    /**
     * whether the contextual action mode is enabled
     */
    protected boolean actionModeEnabled = false;

    protected ActionMode actionMode = null;

    ActionListAdapter adapter = null;

    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    ActionMode.Callback actionModeCallback = new ActionModeCallback(this);

    @Override
    public final void onLoadFinished(Loader loader, Object data)
    {
        // The cast is unchecked; it relies on ActionListLoader returning this map type.
        final Map<String, List<Action>> map = (Map<String, List<Action>>) data;
        final List<Object> items = new ArrayList<Object>();
        for (Map.Entry<String, List<Action>> entry : map.entrySet())
        {
            final String groupName = entry.getKey();
            final List<Action> actions = entry.getValue();
            CharSequence header;
            // Example: entries standardActions→[a, b] and x→[c] become the rows [header with the
            // localized standard name, a, b, header with c.shortText, c]. Row order follows the
            // map's iteration order.
            if ("standardActions".equals(groupName))
            {
                header = getString(R.string.group_standard_name);
            }
            else
            {
                // Custom groups take their header text from the first action, so each group list
                // must hold at least one action.
                header = actions.get(0).shortText;
            }
            items.add(new GroupHeader(header));
            items.addAll(actions);
        }
        this.adapter.setItems(items);

        setListShownNoAnimation(true);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        this.listView = getListView();
        this.listView.setOnItemLongClickListener(this.itemLongClickListener);

        // we're in a contextual action mode, so recreate the contextual action mode
        if (this.actionModeEnabled)
        {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            // Restarts the mode when the view is recreated, using the actionModeEnabled value
            // restored from saved state before this runs.
            this.actionMode = ((ActionBarActivity) this.getActivity()).startSupportActionMode(this.actionModeCallback);
        }
        else
        {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Start loading the actions.
        getLoaderManager().initLoader(0, savedInstanceState, this);

        this.adapter = new ActionListAdapter(this.getActivity());
        setListAdapter(this.adapter);

        // Start out with a progress indicator.
        setListShownNoAnimation(false);
    }

    @Override
    public final Loader<Map<String, List<Action>>> onCreateLoader(int id, Bundle args)
    {
        return new ActionListLoader(this.getActivity());
    }

    @Override
    public final void onLoaderReset(Loader loader)
    {
        this.adapter.setItems(null);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id)
    {
        super.onListItemClick(l, v, position, id);

        if (this.actionMode == null)
        {
            // ActionListAdapter.isEnabled disables headers, so taps reach this point only for
            // Action rows and the cast holds.
            final Action item = (Action) this.adapter.getItem(position);
            final Intent intent = new Intent(this.getActivity(), CustomizeActionConfigActivity.class);
            intent.putExtra("extra_action", item);
            intent.putExtra("extra_action_pref", item.id);
            startActivity(intent);
        }
        else if (this.listView.getCheckedItemIds().length == 0)
        {
            // In multiple-choice mode the tap has already toggled the row. Once the last check is
            // gone the mode closes, which runs ActionModeCallback.onDestroyActionMode.
            // getCheckedItemIds reports ids only because the adapter declares stable ids.
            this.actionMode.finish();
        }
    }


    @Override
    public final void onHiddenChanged(final boolean hasFocus)
    {
        // The parameter carries the hidden flag, so hiding the fragment ends any running action
        // mode.
        if (hasFocus && this.actionMode != null)
        {
            this.actionMode.finish();
        }
    }

    @Override
    public final ActionMode getActionMode()
    {
        return actionMode;
    }
}

/*
 * Lists the stored app aliases through a cursor loader and lets the user open one, add one, or
 * select several in a contextual action mode. A long click starts the mode. While it runs, row
 * clicks toggle checks instead of opening details, and the mode ends when the last check is
 * removed, when the fragment is hidden or when an alias is added. The actionModeEnabled flag
 * survives recreation through the binder subclass, and onViewCreated restarts the mode from it.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.appaliases;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.activity.customize.ActionModeProvider;
import com.zensadex.android.voicecontrolcommons.provider.appaliases.AppAliasUris;

public class AppAliasListFragment extends ListFragment implements LoaderManager.LoaderCallbacks, ActionModeProvider {

    static final String TAG = AppAliasListFragment.class.getSimpleName();

    /**
     * Cached in onViewCreated; the long-click, delete and share listeners read checked ids and set
     * the choice mode through this field.
     */
    ListView listView;

    /**
     * True while the action mode runs; the binder subclass saves and restores it.
     */
    protected boolean actionModeEnabled = false;

    /**
     * Non-null only between starting the mode and onDestroyActionMode; while it is null, row
     * clicks open the detail screen.
     */
    protected ActionMode actionMode = null;

    private SimpleCursorAdapter adapter = null;

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AppAliasLongClickListener(this);

    ActionMode.Callback actionModeCallback = new AppAliasActionModeCallback(this);

    // Fragment creation: this fragment contributes to the options menu
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    // View created: sets up the list and restores the action mode if it was active
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        setEmptyText(getString(R.string.message_customize_alias_list_empty));
        this.listView = getListView();
        this.listView.setOnItemLongClickListener(itemLongClickListener);
        // Multiple choice is set before the mode restarts so that rows can be checked while it
        // runs.
        if (actionModeEnabled) {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            this.actionMode = ((ActionBarActivity) getActivity()).startSupportActionMode(actionModeCallback);
        } else {
            this.listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.commons_customize_add_item_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.optMenuAdd) {
            // The running mode is finished before the add screen opens. Unlike the intent in
            // onListItemClick, this one carries no ALIAS_URI extra.
            if (actionMode != null) {
                actionMode.finish();
            }
            Intent intent = new Intent(getActivity(), AppAliasDetailActivity_.class);
            startActivity(intent);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // Activity created: starts the loader and attaches the list adapter
    @Override
    @TargetApi(11)
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader used; the adapter starts with a null cursor, which
        // onLoadFinished swaps in.
        getLoaderManager().initLoader(0, null, this);
        String[] from = {"name"};
        int[] to = {android.R.id.text1};
        // From API 11 the activated layout highlights checked rows; older versions fall back to a
        // checkmark layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_activated_1, null, from, to, 0);
        } else {
            adapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_checked, null, from, to, 0);
        }
        setListAdapter(adapter);
        // Shows the progress indicator until onLoadFinished delivers the cursor.
        setListShownNoAnimation(false);
    }

    // Creates the loader for the alias list
    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cursor adapter needs _id for row ids, and those ids are what the delete and share
        // listeners act on.
        String[] projection = {"_id", "name"};
        return new CursorLoader(getActivity(), AppAliasUris.getContentUri(getActivity()), projection, null, null, null);
    }

    // Loader finished: shows the loaded aliases
    @Override
    public final void onLoadFinished(Loader cursorLoader, Object data) {
        Cursor cursor = (Cursor) data;
        adapter.swapCursor(cursor);
        setListShownNoAnimation(true);
    }

    // Loader reset
    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    // List item click: opens the alias, or ends the action mode when nothing is checked any more
    @Override
    public final void onListItemClick(ListView list, View createView, int position, long id) {
        super.onListItemClick(list, createView, position, id);
        // Without a mode, the row id is appended to the alias URI and passed as ALIAS_URI; for
        // example, id 12 gives the base URI plus "/12".
        if (actionMode == null) {
            Intent intent = new Intent(getActivity(), AppAliasDetailActivity_.class);
            intent.putExtra("ALIAS_URI", Uri.withAppendedPath(AppAliasUris.getContentUri(getActivity()), Long.toString(id)));
            startActivity(intent);
        } else if (listView.getCheckedItemIds().length == 0) {
            actionMode.finish();
        }
    }
    
    @Override
    public final void onHiddenChanged(boolean deselectAll) {
        // The flag is true when the fragment becomes hidden; the mode is then finished, which
        // clears the selection.
        if (deselectAll && actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public final ActionMode getActionMode() {
        // Lets the host read the running mode; it is null when no mode is running.
        return actionMode;
    }

}

/*
 * Lists the aliases through a cursor loader and lets the user open, add, multi-select, delete or
 * share them. Rows come from the aliases provider as _id and name and feed a SimpleCursorAdapter,
 * and a plain click opens that alias's detail screen. A long press starts an action mode. The
 * package's listener and callback classes read and reset the shared state in actionMode,
 * actionModeEnabled and listView directly.
 */
package com.zensadex.android.voicecontrolcommons.activity.customize.contactaliases;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.ListFragment;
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
import com.zensadex.android.voicecontrolcommons.provider.contactaliases.AliasesContract;

public class AliasListFragment extends ListFragment implements LoaderManager.LoaderCallbacks,
        ActionModeProvider {
    static final String TAG = AliasListFragment.class.getSimpleName();
    
    protected boolean actionModeEnabled = false;

    protected ActionMode actionMode = null;
    private SimpleCursorAdapter adapter = null;
    /**
     * Cached in onViewCreated; the long-click listener and the delete and share helpers read
     * checked ids from it.
     */
    ListView listView;
    private AdapterView.OnItemLongClickListener longClickListener = new AliasItemLongClickListener(this);
    ActionMode.Callback actionModeCallback = new AliasActionModeCallback(this);

    @Override
    public final void onLoadFinished(Loader cursorLoader, Object loader) {
        Cursor data = (Cursor) loader;
        adapter.swapCursor(data);
        // Replaces the progress indicator set up in onActivityCreated with the list, or with the
        // empty text when the cursor has no rows.
        setListShownNoAnimation(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setEmptyText(this.getString(R.string.message_customize_alias_list_empty));
        this.listView = getListView();
        listView.setOnItemLongClickListener(longClickListener);
        
        // After recreation with the flag still set, multiple choice is re-enabled and the action
        // mode restarted so the selection bar reappears; otherwise choice mode stays off until a
        // long press.
        if(this.actionModeEnabled) {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
            this.actionMode = ((ActionBarActivity)this.getActivity()).startSupportActionMode(actionModeCallback);
        } else {
            listView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
        }
    }
    
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.commons_customize_add_item_menu, menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.optMenuAdd) {
            if(this.actionMode != null) {
                // Any open selection is closed before leaving, and the detail activity gets no
                // ALIAS_URI extra, unlike a row click.
                this.actionMode.finish();
            }
            final Intent intent = new Intent(getActivity(), ContactAliasDetailActivity_.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses loader id 0 with this fragment as callback. The cursor arrives in onLoadFinished,
        // and the adapter below starts with a null cursor until then.
        this.getLoaderManager().initLoader(0, null, this);

        String[] uiBindFrom = {"name"};
        int[] uiBindTo = {android.R.id.text1};

        // From Honeycomb on, rows use the activated-state layout so selected rows are highlighted;
        // older versions fall back to the checked-text layout.
        int layout = android.R.layout.simple_list_item_checked;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            layout = android.R.layout.simple_list_item_activated_1;
        }
        this.adapter = new SimpleCursorAdapter(getActivity(), layout, null, uiBindFrom, uiBindTo, 0);
        setListAdapter(this.adapter);
        setListShownNoAnimation(false);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The cursor adapter needs _id for row ids, which click ids and getCheckedItemIds depend
        // on; name is the only column shown.
        String[] projection = {
                "_id",
                "name",
        };

        return new CursorLoader(getActivity(), AliasesContract
                .getAliasesUri(getActivity()), projection, null, null, null);
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        adapter.swapCursor(null);
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        if (actionMode == null) {
            final Intent intent = new Intent(getActivity(), ContactAliasDetailActivity_.class);
            // Example: a row with id 12 opens the detail activity with the aliases URI plus /12 as
            // ALIAS_URI.
            final Uri aliasUri = Uri.withAppendedPath(
                    AliasesContract.getAliasesUri(getActivity()),
                    Long.toString(id));
            intent.putExtra("ALIAS_URI", aliasUri);
            this.startActivity(intent);
        } else if(this.listView.getCheckedItemIds().length == 0) {
            this.actionMode.finish();
        }
    }

    @Override
    public final void onHiddenChanged(boolean reset) {
        // The parameter is the hidden flag: when the fragment is hidden, an open action mode is
        // finished so it does not stay on screen.
        if (reset && actionMode != null) {
            actionMode.finish();
        }        
    }

    @Override
    public final ActionMode getActionMode() {
        return actionMode;
    }
}

/*
 * Shows the chat log as a list stacked from the bottom and fed by a CursorLoader.
 * onActivityCreated starts loader 0 and hides the list behind a progress indicator. The first
 * onLoadFinished creates the ChatLogAdapter, attaches a ChatScrollObserver and shows the list, and
 * later loads swap their cursor into that same adapter. The package-private adapter field is
 * shared with ChatScrollObserver, which reads its item count.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

public class ChatLogFragment
    extends ListFragment
    implements
        LoaderManager.LoaderCallbacks
{
    ChatLogAdapter adapter;
    
    public ChatLogFragment()
    {
        super();
        this.adapter = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // called.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        setEmptyText(getString(R.string.message_chat_list_empty));
        
        final ListView listView = getListView();
        
        // Stacking from the bottom keeps the newest rows next to the bottom edge, where
        // ChatScrollObserver scrolls after each change.
        listView.setStackFromBottom(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
    }
    
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        getLoaderManager().initLoader(0, null, this);
        
        // Hides the list and shows the progress indicator until the first load finishes.
        setListShownNoAnimation(false);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        super.onCreateOptionsMenu(menu, menuInflater);
        
        menuInflater.inflate(R.menu.main_menu_chatlog, menu);
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        
        handled = true;
        
        if(item.getItemId() == R.id.optMenuClearChatLog)
        {
            // Only clears the stored log. The loader's cursor then brings in the change through
            // the usual content-change path.
            AndroidUtils.clearChatLog(getActivity());
        }
        else
        {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }
    
    @Override
    public final android.support.v4.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        String[] projection;
        
        // This order fixes the column indices 1, 2 and 3 that ChatLogAdapter.bindView reads by
        // position.
        projection = new String[]{
            "_id", "log_source", "log_text", "log_time"
            };
        
        // Null selection, arguments and sort order mean every row comes back in the provider's
        // default order.
        return new android.support.v4.content.CursorLoader(getActivity(), ChatLogContract.getContentUri(getActivity()), projection, null, null, null);
    }

    @Override
    public final void onLoadFinished(android.support.v4.content.Loader loader, Object data)
    {
        final Cursor cursor = (Cursor)data;
        
        if(null != adapter)
        {
            // Later loads reuse the adapter. swapCursor hands back the old cursor without closing
            // it, and the loader remains in charge of closing it.
            adapter.swapCursor(cursor);
        }
        else
        {
            this.adapter = new ChatLogAdapter(getActivity(), cursor);
            // The observer is attached before the adapter is set, so every later data change
            // scrolls to the newest row.
            adapter.registerDataSetObserver(new ChatScrollObserver(this));
            setListAdapter(adapter);
            
            setListShownNoAnimation(true);
        }
    }

    @Override
    public final void onLoaderReset(android.support.v4.content.Loader loader)
    {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }
}

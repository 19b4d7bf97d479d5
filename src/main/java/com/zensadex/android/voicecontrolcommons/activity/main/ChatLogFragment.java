package com.zensadex.android.voicecontrolcommons.activity.main;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ao;
import android.support.v4.app.as;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.provider.chatlog.ChatLogContract;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;

/**
 * List of chat log entries loaded through a cursor on the chat log content URI.
 */
public class ChatLogFragment
    extends ao
    implements
        as
{
    ChatLogAdapter adapter;
    
    public ChatLogFragment()
    {
        super();
        this.adapter = null;
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        c(true);
    }
    
    @Override
    public void a(View view, Bundle savedInstanceState)
    {
        super.a(view, savedInstanceState);
        
        a(b(R.string.message_chat_list_empty));
        
        final ListView listView = o();
        
        // Content is anchored to the bottom of the list, with no separators between rows.
        listView.setStackFromBottom(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        
        listView.setHeaderDividersEnabled(true);
        listView.setFooterDividersEnabled(true);
    }
    
    @Override
    public final void d(Bundle savedInstanceState)
    {
        super.d(savedInstanceState);
        
        h().a(null, this);
        
        super.a(false, false);
    }

    @Override
    public final void a(Menu menu, MenuInflater menuInflater)
    {
        super.a(menu, menuInflater);
        
        menuInflater.inflate(R.menu.main_menu_chatlog, menu);
    }
    
    @Override
    public final boolean a(MenuItem item)
    {
        boolean handled;
        
        handled = true;
        
        if(item.getItemId() == R.id.optMenuClearChatLog)
        {
            AndroidUtils.clearChatLog(D);
        }
        else
        {
            handled = super.a(item);
        }
        
        return handled;
    }
    
    @Override
    public final android.support.v4.a.j<Cursor> a()
    {
        String[] projection;
        
        // Column order matters: ChatLogAdapter reads source, text and time at indices 1, 2 and 3.
        projection = new String[]{
            "_id", "log_source", "log_text", "log_time"
            };
        
        return new android.support.v4.a.d(D, ChatLogContract.getContentUri(D), projection);
    }

    @Override
    public final void a(Object data)
    {
        final Cursor cursor = (Cursor)data;
        
        // Later cursors are swapped into the existing adapter. Only the first cursor creates the
        // adapter and its scroll observer.
        if(null != adapter)
        {
            adapter.swapCursor(cursor);
        }
        else
        {
            this.adapter = new ChatLogAdapter(D, cursor);
            adapter.registerDataSetObserver(new ChatScrollObserver(this));
            a(adapter);
            
            super.a(true, false);
        }
    }

    @Override
    public final void b()
    {
        adapter.swapCursor(null);
    }
}

/*
 * Forwards change and invalidation events from an observed data set to the chat list adapter, so
 * views bound to the adapter redraw.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {
    final ChatListAdapter adapter;
    
    
    private AdapterObserver(ChatListAdapter chatListAdapter) {
        super();
        this.adapter = chatListAdapter;
    }


    /**
     * The byte argument is unused; it only gives package code a constructor that delegates to the
     * private one.
     */
    AdapterObserver(ChatListAdapter chatListAdapter, byte ignored) {
        this(chatListAdapter);
    }
    
    
    @Override
    public final void onChanged() {
        this.adapter.notifyDataSetChanged();
    }
    
    
    @Override
    public final void onInvalidated() {
        this.adapter.notifyDataSetInvalidated();
    }
}

package com.zensadex.android.voicecontrolcommons.activity;

import android.database.DataSetObserver;

/**
 * Relays data set events to the adapter so the views attached to it update.
 */
final class AdapterObserver extends DataSetObserver {
    final ChatListAdapter adapter;
    
    
    AdapterObserver(ChatListAdapter chatListAdapter) {
        super();
        this.adapter = chatListAdapter;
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

/*
 * Requeries the chat adapter's cursor whenever the observed content changes, and skips the requery
 * while the adapter has no cursor.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.database.ContentObserver;
import android.os.Handler;

final class CursorObserver extends ContentObserver {
    final ChatListAdapter adapter;

    
    public CursorObserver(ChatListAdapter chatListAdapter) {
        // new Handler() binds to the constructing thread's looper, so onChange runs on that
        // thread.
        super(new Handler());
        this.adapter = chatListAdapter;
    }
    
    
    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }
    
    
    @Override
    public final void onChange(boolean selfChange) {
        if (this.adapter.cursor != null) {
            this.adapter.cursor.requery();
        }
    }
}

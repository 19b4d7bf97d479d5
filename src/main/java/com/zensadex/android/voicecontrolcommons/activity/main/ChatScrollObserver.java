/*
 * On each adapter data change, scrolls the chat list smoothly to the last row, for example to
 * position 4 when the adapter holds 5 rows.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.database.DataSetObserver;

final class ChatScrollObserver
    extends DataSetObserver
{
    final ChatLogFragment fragment;
    
    ChatScrollObserver(final ChatLogFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    
    @Override
    public final void onChanged()
    {
        fragment.getListView().smoothScrollToPosition(fragment.adapter.getCount() - 1);
    }
}

/*
 * Holds the four child views of one chat row, stored as the row view's tag by ChatLogAdapter so
 * bindView skips repeated view lookups.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

final class ChatViewHolder
{
    final ChatLogAdapter adapter;
    ImageView userImage;
    ImageView kletsImage;
    TextView messageText;
    TextView timeText;
    
    ChatViewHolder(ChatLogAdapter adapter)
    {
        super();
        this.adapter = adapter;
    }
}

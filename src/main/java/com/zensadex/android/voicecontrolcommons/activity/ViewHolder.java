/*
 * Plain field holder for one chat list row's views and its expanded flag, tied to the
 * ChatListAdapter that created it. It has no logic, so outside code fills and reads every field.
 */
package com.zensadex.android.voicecontrolcommons.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensadex.android.voicecontrolcommons.activity.view.ExpandableTextView;

final class ViewHolder {
    View actionsView;
    ExpandableTextView description;
    /**
     * expanded starts as false, because boolean fields default to false.
     */
    boolean expanded;
    View footerView;
    ImageView icon;
    ImageView arrow;
    TextView primaryText;
    TextView secondaryText;
    TextView title;
    TextView subtitle;

    ViewGroup container;
    View detailsView;
    View dividerView;
    View checkView;
    View menuView;
    View buttonView;
    final ChatListAdapter outer;


    private ViewHolder(ChatListAdapter chatListAdapter) {
        this.outer = chatListAdapter;
    }


    /**
     * The byte argument is unused; it only makes the private constructor reachable from the
     * package.
     */
    ViewHolder(ChatListAdapter chatListAdapter, byte ignored) {
        this(chatListAdapter);
    }
}

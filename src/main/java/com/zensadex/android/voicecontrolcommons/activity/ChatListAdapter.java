package com.zensadex.android.voicecontrolcommons.activity;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.account.AccountInfo;
import com.zensadex.android.voicecontrolcommons.activity.view.ExpandableTextView;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

/**
 * Lists chat messages from a cursor, plus an optional interactive footer row for hints, choices
 * and confirmation. The footer exists only while hasFooter is true, and it always sits after the
 * last cursor row.
 */
final class ChatListAdapter extends BaseAdapter {
	
    final EngineActivity activity;
    private Context context;
    boolean hasChoices;
    boolean hasConfirm;
    boolean hasFooter;
    private final AccountInfo accountInfo;
    private Bitmap icon;
    private final LayoutInflater inflater;
    boolean showHint;
    
    private final ContentObserver contentObserver = new CursorObserver(this);
    private final DataSetObserver dataSetObserver = new AdapterObserver(this, (byte) 0);
    
    Cursor cursor;

    /**
     * Static so that listeners can call it. It does nothing when no confirmation is shown, which
     * avoids a redundant refresh. hasFooter stays true afterwards.
     */
    static void hideConfirm(ChatListAdapter adapter) {
        if (adapter.hasConfirm) {
            adapter.hasConfirm = false;
            adapter.confirmText = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Showing a confirmation also turns on the footer row. A second call while one is already
     * shown keeps the first text.
     */
    static void showConfirm(ChatListAdapter adapter, CharSequence text) {
        if (!adapter.hasConfirm) {
            adapter.confirmText = text;
            adapter.hasConfirm = true;
            adapter.hasFooter = true;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes ownership of the cursor: its observers are registered here, and swapCursor later
     * closes it. The cursor must not be null here.
     */
    public ChatListAdapter(EngineActivity engineActivity, Context context1, Cursor cursor1) {
        super();
        icon = null;
        hasFooter = false;
        showHint = false;
        hintText = null;
        hasChoices = false;
        choicePrompt = null;
        choices = null;
        hasConfirm = false;
        confirmText = null;
        activity = engineActivity;
        context = context1;
        cursor = cursor1;
        cursor.registerContentObserver(contentObserver);
        cursor.registerDataSetObserver(dataSetObserver);
        inflater = (LayoutInflater) context1.getSystemService("layout_inflater");
        // The action bar height sizes both the account picture and the chat icon.
        int i = AndroidUtils.getActionBarHeight(context1);
        accountInfo = new AccountInfo(context1, i);
        try {
            icon = AndroidUtils.decodeSampledResource(context1, R.drawable.icon_new, i);
        } catch (Exception exception) {
            // the chat icon is optional
        }
    }

    CharSequence choicePrompt;
    CharSequence[] choices;
    CharSequence confirmText;
    CharSequence hintText;

    /**
     * Type 0 is a message row and type 1 is the footer. getView relies on this split to pick the
     * layout.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    public final int getItemViewType(int i) {
        boolean flag;
        // Any position at or past the cursor count is the footer.
        if(cursor != null && i >= cursor.getCount()) {
            flag = true;
        } else {
            flag = false;
        }
        byte byte0;
        if(flag) {
            byte0 = 1;
        } else {
            byte0 = 0;
        }
        return byte0;
    }

    /**
     * Cursor rows plus one when the footer is on, and zero without a cursor. For example, 5
     * messages with the footer gives 6.
     */
    public final int getCount() {
        int i = 0;
        if(cursor != null) {
            if(hasFooter) {
                i = cursor.getCount() + 1;
            } else {
                i = cursor.getCount();
            }
        }
        return i;
    }

    public final long getItemId(int i) {
        return (long)i;
    }

    /**
     * Returns the shared cursor moved to that row, or null for the footer. Read the row before the
     * next getItem call moves the cursor again.
     */
    public final Object getItem(int i) {
    	Cursor cursor = null;
        if(this.cursor != null && i < this.cursor.getCount()) {
        	cursor = this.cursor;
            cursor.moveToPosition(i);
            cursor = this.cursor;
        }
        return cursor;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        if(view == null)
        {
            holder = new ViewHolder(this, (byte) 0);
            View contents;
            if(getItemViewType(i) == 0)
            {
                contents = inflater.inflate(R.layout.commons_main_chat_list_item, viewgroup, false);
                // expanded marks a footer-layout holder, the only kind that has the extra views
                // set below.
                holder.expanded = false;
                holder.icon = (ImageView) contents.findViewById(R.id.imgChatUser);
                holder.arrow = (ImageView) contents.findViewById(R.id.imgChatKlets);
                holder.title = (TextView) contents.findViewById(R.id.txtChatMessage);
                holder.subtitle = (TextView) contents.findViewById(R.id.txtChatTime);
            } else
            {
                contents = inflater.inflate(R.layout.commons_main_chat_list_item_interactive, viewgroup, false);
                holder.expanded = true;
                holder.icon = (ImageView) contents.findViewById(R.id.imgChatUser);
                holder.arrow = (ImageView) contents.findViewById(R.id.imgChatKlets);
                holder.title = (TextView) contents.findViewById(R.id.txtChatMessage);
                holder.subtitle = (TextView) contents.findViewById(R.id.txtChatTime);
                holder.description = (ExpandableTextView) contents.findViewById(R.id.txtChatHint);
                holder.actionsView = contents.findViewById(R.id.btnChatHintExpand);
                holder.dividerView = contents.findViewById(R.id.lnrHint);
                holder.detailsView = contents.findViewById(R.id.lnrChat);
                holder.checkView = contents.findViewById(R.id.lnrChoice);
                holder.menuView = contents.findViewById(R.id.lnrConfirm);
                holder.buttonView = contents.findViewById(R.id.btnNegative);
                holder.footerView = contents.findViewById(R.id.btnPositive);
                holder.container = (ViewGroup) contents.findViewById(R.id.lnrChoiceItems);
                holder.primaryText = (TextView) contents.findViewById(R.id.txtConfirm);
                holder.secondaryText = (TextView) contents.findViewById(R.id.txtChoice);
                ExpandableTextView expandabletextview1 = holder.description;
                View view9 = holder.actionsView;
                view9.setOnClickListener(new ExpandTextClickListener(this, expandabletextview1, view9));
                holder.buttonView.setOnClickListener(new NegativeChoiceClickListener(this));
                holder.footerView.setOnClickListener(new PositiveChoiceClickListener(this));
            }
            contents.setTag(holder);
            // The picture and icon are set only when a view is inflated, because recycled views
            // keep them.
            accountInfo.loadPicture(holder.icon);
            if(icon != null)
            {
                holder.arrow.setImageBitmap(icon);
            }
            view = contents;
        } else
        {
            holder = (ViewHolder) view.getTag();
        }
        // Null here means the footer position.
        Cursor cursor1 = (Cursor) getItem(i);
        if(cursor1 != null)
        {
            if(holder.expanded)
            {
                // A footer-layout view that shows a message must hide the hint area and show the
                // message area.
                holder.dividerView.setVisibility(8);
                holder.detailsView.setVisibility(0);
            }
            ImageView imageview8 = holder.icon;
            ImageView imageview9 = holder.arrow;
            TextView textview6 = holder.title;
            TextView textview7 = holder.subtitle;
            // Columns are read by index: 1 is the sender id, 2 the HTML text, 3 the time in ms.
            // The cursor's column order must match.
            long l7 = cursor1.getLong(1);
            String s = cursor1.getString(2);
            long l8 = cursor1.getLong(3);
            // a sender id of 0 marks a message from the app itself
            if(l7 == 0L)
            {
                imageview9.setVisibility(0);
                imageview8.setVisibility(8);
            } else
            {
                imageview8.setVisibility(0);
                imageview9.setVisibility(8);
            }
            textview6.setText(VoiceTextUtils.trimSequence(Html.fromHtml(s)));
            textview6.requestLayout();
            // Relative time with no minimum resolution, switching to an absolute date after one
            // hour (0x36ee80 = 3,600,000 ms).
            CharSequence charsequence1 = DateUtils.getRelativeDateTimeString(context, l8, 0L, 0x36ee80L, 0);
            textview7.setText(charsequence1);
        } else
        {
            // Footer row: the message area is hidden, and each section below is toggled by its own
            // flag.
            holder.detailsView.setVisibility(8);
            View view15 = holder.actionsView;
            ExpandableTextView expandabletextview2 = holder.description;
            if(hasChoices)
            {
                holder.checkView.setVisibility(0);
                holder.secondaryText.setText(choicePrompt);
                // Buttons are rebuilt on every bind, and each tag holds the choice index. choices
                // must be non-null while hasChoices is true.
                holder.container.removeAllViews();
                for(int k11 = 0; k11 < choices.length; k11++)
                {
                    CharSequence charsequence4 = choices[k11];
                    Button button = new Button(context);
                    button.setText(charsequence4);
                    button.setTag(Integer.valueOf(k11));
                    button.setOnClickListener(new ItemClickListener(this));
                    holder.container.addView(button);
                }
            } else
            {
                holder.checkView.setVisibility(8);
            }
            if(hasConfirm)
            {
                holder.menuView.setVisibility(0);
                holder.primaryText.setText(confirmText);
            } else
            {
                holder.menuView.setVisibility(8);
            }
            if(showHint)
            {
                holder.dividerView.setVisibility(0);
                // Trimming is turned back on at every bind, so an expanded hint collapses again. A
                // relayout is forced only when the text was untrimmed.
                boolean flag11 = expandabletextview2.getTrim();
                expandabletextview2.setTrim(true);
                expandabletextview2.setText(hintText);
                if(!flag11)
                {
                    expandabletextview2.requestLayout();
                }
                // the expand button is only needed when the hint was shortened
                if(hintText != expandabletextview2.getTrimmedText())
                {
                    view15.setVisibility(0);
                } else
                {
                    view15.setVisibility(8);
                }
            } else
            {
                holder.dividerView.setVisibility(8);
            }
        }
        return view;
    }

    /**
     * Moves the observers and closes the old cursor, so callers must not use it afterwards.
     * Passing the same cursor does nothing, and null empties the list.
     */
    public final void swapCursor(Cursor cursor1) {
    	Cursor cursor = this.cursor;
        if(cursor1 != cursor)
        {
        	cursor = this.cursor;
            if(cursor != null)
            {
				Cursor cursor2 = this.cursor;
                ContentObserver contentobserver = contentObserver;
                cursor2.unregisterContentObserver(contentobserver);
				Cursor cursor3 = this.cursor;
                DataSetObserver datasetobserver = dataSetObserver;
                cursor3.unregisterDataSetObserver(datasetobserver);
				Cursor cursor4 = this.cursor;
                cursor4.close();
            }
            this.cursor = cursor1;
        	cursor = this.cursor;
            if(cursor != null)
            {
				Cursor cursor5 = this.cursor;
                ContentObserver contentobserver1 = contentObserver;
                cursor5.registerContentObserver(contentobserver1);
				Cursor cursor6 = this.cursor;
                DataSetObserver datasetobserver1 = dataSetObserver;
                cursor6.registerDataSetObserver(datasetobserver1);
                notifyDataSetChanged();
            } else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Does nothing when no choices are shown; the footer flag is left as it is.
     */
    public final void clearChoices() {
        if(hasChoices)
        {
            hasChoices = false;
            choices = null;
            choicePrompt = null;
            notifyDataSetChanged();
        }
    }

}

/*
 * Backs the chat list with one row per message in a cursor, plus an optional trailing interactive
 * row that can hold a choice prompt with buttons, a yes/no confirmation and an expandable hint.
 * That row's flags and texts are package fields; showConfirm, hideConfirm and clearChoices change
 * them and call notifyDataSetChanged so the list rebinds. getCount adds one row when hasFooter is
 * set, and getItemViewType sends every position at or past the cursor count to the interactive
 * layout. getView fills either kind through a ViewHolder kept as the view's tag, and swapCursor
 * moves both observers to the new cursor and closes the old one.
 */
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

final class ChatListAdapter extends BaseAdapter {
	
    /**
     * The confirm listeners reach the engine service through this activity's engineService field.
     */
    final EngineActivity activity;
    private Context context;
    boolean hasChoices;
    boolean hasConfirm;
    /**
     * Once true, getCount reports one extra row. hideConfirm and clearChoices leave it set, so the
     * trailing row stays counted after its parts are hidden.
     */
    boolean hasFooter;
    private final AccountInfo accountInfo;
    private Bitmap icon;
    private final LayoutInflater inflater;
    boolean showHint;
    
    /**
     * Both observers stay registered on whatever cursor the adapter holds; swapCursor unregisters
     * them before it closes that cursor.
     */
    private final ContentObserver contentObserver = new CursorObserver(this);
    private final DataSetObserver dataSetObserver = new AdapterObserver(this, (byte) 0);
    
    Cursor cursor;

    /**
     * Does nothing when no confirmation is showing, so no needless rebind happens. hasFooter is
     * left as it is.
     */
    static void hideConfirm(ChatListAdapter adapter) {
        if (adapter.hasConfirm) {
            adapter.hasConfirm = false;
            adapter.confirmText = null;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Ignored while a confirmation is already showing, so a second call does not replace the first
     * text. It also turns the footer row on.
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
     * The cursor must not be null here, because both observers are registered on it straight away.
     * The action bar height sets the size for both the account picture and the decoded chat icon.
     */
    public ChatListAdapter(EngineActivity engineActivity, Context context, Cursor cursor) {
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
        this.context = context;
        this.cursor = cursor;
        cursor.registerContentObserver(contentObserver);
        cursor.registerDataSetObserver(dataSetObserver);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int size = AndroidUtils.getActionBarHeight(context);
        accountInfo = new AccountInfo(context, size);
        // If decoding fails, icon stays null and getView leaves the arrow image as the layout
        // defines it.
        try {
            icon = AndroidUtils.decodeSampledResource(context, R.drawable.icon_new, size);
        } catch (Exception exception) {
            // the chat icon is optional
        }
    }

    CharSequence choicePrompt;
    CharSequence[] choices;
    CharSequence confirmText;
    CharSequence hintText;

    /**
     * Type 0 is a message row and type 1 the interactive footer. The list recycles views only
     * within one type, so a recycled holder's expanded flag always matches its layout.
     */
    public final int getViewTypeCount() {
        return 2;
    }

    /**
     * With five messages, positions 0 to 4 give type 0 and position 5 gives type 1. A null cursor
     * gives 0 for every position.
     */
    public final int getItemViewType(int i) {
        return cursor != null && i >= cursor.getCount() ? 1 : 0;
    }

    /**
     * With five messages and hasFooter set this returns 6; without the footer it returns 5. A null
     * cursor gives 0 even when hasFooter is set.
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
        return i;
    }

    /**
     * Moves the shared cursor and returns the cursor itself, so its columns must be read before
     * another getItem call moves it. Footer positions return null, which getView uses to choose
     * the footer branch.
     */
    public final Object getItem(int i) {
        if(cursor != null && i < cursor.getCount()) {
            cursor.moveToPosition(i);
            return cursor;
        }
        return null;
    }

    public final View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // A fresh view is inflated for its type, and its child lookups are cached in a holder
        // stored as the tag, so later reuse skips findViewById.
        if(view == null)
        {
            holder = new ViewHolder(this, (byte) 0);
            View contents;
            if(getItemViewType(i) == 0)
            {
                contents = inflater.inflate(R.layout.commons_main_chat_list_item, viewgroup, false);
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
                // These listeners are bound once per inflated footer view. The expand listener
                // captures this holder's own hint view and button.
                holder.actionsView.setOnClickListener(new ExpandTextClickListener(this, holder.description, holder.actionsView));
                holder.buttonView.setOnClickListener(new NegativeChoiceClickListener(this));
                holder.footerView.setOnClickListener(new PositiveChoiceClickListener(this));
            }
            contents.setTag(holder);
            // Only newly inflated views load the account picture and the chat icon; recycled views
            // keep the images they already have.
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
        Cursor row = (Cursor) getItem(i);
        if(row != null)
        {
            // An interactive layout that is bound to a message hides the hint divider and shows
            // the message details area.
            if(holder.expanded)
            {
                holder.dividerView.setVisibility(View.GONE);
                holder.detailsView.setVisibility(View.VISIBLE);
            }
            // Columns 1, 2 and 3 are read as sender id, HTML message text and time in
            // milliseconds.
            long senderId = row.getLong(1);
            String text = row.getString(2);
            long time = row.getLong(3);
            // a sender id of 0 marks a message from the app itself
            if(senderId == 0L)
            {
                holder.arrow.setVisibility(View.VISIBLE);
                holder.icon.setVisibility(View.GONE);
            } else
            {
                holder.icon.setVisibility(View.VISIBLE);
                holder.arrow.setVisibility(View.GONE);
            }
            // The text is parsed as HTML and then trimmed. requestLayout is called so a reused row
            // measures its height again for the new text.
            holder.title.setText(VoiceTextUtils.trimSequence(Html.fromHtml(text)));
            holder.title.requestLayout();
            // Relative time with no minimum resolution, switching to an absolute date after one
            // hour.
            holder.subtitle.setText(DateUtils.getRelativeDateTimeString(context, time, 0L, DateUtils.HOUR_IN_MILLIS, 0));
        } else
        {
            // Footer branch: the message details are hidden, and each part is shown only while its
            // own flag is set.
            holder.detailsView.setVisibility(View.GONE);
            if(hasChoices)
            {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.secondaryText.setText(choicePrompt);
                // Old buttons are removed first, because a recycled footer may still hold earlier
                // choices. choices must be non-null whenever hasChoices is true, and each button
                // is tagged with its index for ItemClickListener.
                holder.container.removeAllViews();
                for(int index = 0; index < choices.length; index++)
                {
                    Button button = new Button(context);
                    button.setText(choices[index]);
                    button.setTag(Integer.valueOf(index));
                    button.setOnClickListener(new ItemClickListener(this));
                    holder.container.addView(button);
                }
            } else
            {
                holder.checkView.setVisibility(View.GONE);
            }
            if(hasConfirm)
            {
                holder.menuView.setVisibility(View.VISIBLE);
                holder.primaryText.setText(confirmText);
            } else
            {
                holder.menuView.setVisibility(View.GONE);
            }
            if(showHint)
            {
                holder.dividerView.setVisibility(View.VISIBLE);
                // Trimming is switched back on at every bind, so a hint expanded earlier starts
                // collapsed again. Layout is requested only when that switch actually changed the
                // trim state.
                boolean wasTrimmed = holder.description.getTrim();
                holder.description.setTrim(true);
                holder.description.setText(hintText);
                if(!wasTrimmed)
                {
                    holder.description.requestLayout();
                }
                // the expand button is only needed when the hint was shortened
                if(hintText != holder.description.getTrimmedText())
                {
                    holder.actionsView.setVisibility(View.VISIBLE);
                } else
                {
                    holder.actionsView.setVisibility(View.GONE);
                }
            } else
            {
                holder.dividerView.setVisibility(View.GONE);
            }
        }
        return view;
    }

    /**
     * Passing the cursor already held does nothing. The old cursor is closed here, so callers must
     * not use it afterwards. A null new cursor invalidates the list and makes getCount return 0.
     */
    public final void swapCursor(Cursor newCursor) {
        if(newCursor != cursor)
        {
            if(cursor != null)
            {
                cursor.unregisterContentObserver(contentObserver);
                cursor.unregisterDataSetObserver(dataSetObserver);
                cursor.close();
            }
            cursor = newCursor;
            if(cursor != null)
            {
                cursor.registerContentObserver(contentObserver);
                cursor.registerDataSetObserver(dataSetObserver);
                notifyDataSetChanged();
            } else
            {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Does nothing when no choices are shown. hasFooter is left set.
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

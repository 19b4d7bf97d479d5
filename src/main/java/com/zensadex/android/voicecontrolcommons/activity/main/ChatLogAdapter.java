/*
 * Binds chat log cursor rows to list items that show either a user avatar or an icon, plus the
 * message text and a relative time. The constructor sizes both images to the action bar height.
 * newView looks up the four child views once, keeps them in a ChatViewHolder set as the view's
 * tag, and sets the images. bindView then only switches which image is visible and fills the text
 * fields. bindView reads columns 1 to 3 by position, so they must follow the projection order in
 * ChatLogFragment: _id, log_source, log_text, log_time.
 */
package com.zensadex.android.voicecontrolcommons.activity.main;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.support.v4.widget.ResourceCursorAdapter;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zensadex.android.voicecontrol.R;
import com.zensadex.android.voicecontrolcommons.account.AccountInfo;
import com.zensadex.android.voicecontrolcommons.util.AndroidUtils;
import com.zensadex.android.voicecontrolcommons.util.VoiceTextUtils;

final class ChatLogAdapter
    extends ResourceCursorAdapter
{
    private Bitmap newIcon;
    private final AccountInfo avatarLoader;
    
    public ChatLogAdapter(Context context, Cursor cr)
    {
        // Flag 2 is CursorAdapter's FLAG_REGISTER_CONTENT_OBSERVER, so the adapter watches its
        // cursor for content changes.
        super(context, R.layout.commons_main_chat_list_item, cr, 2);
        
        newIcon = null;
        final int actionbarHeight = AndroidUtils.getActionBarHeight(context);
        avatarLoader = new AccountInfo(context, actionbarHeight);
        
        try
        {
            // If decoding fails, newIcon stays null and newView simply leaves the icon view empty.
            newIcon = AndroidUtils.decodeSampledResource(context, R.drawable.icon_new, actionbarHeight);
        }
        catch(Exception e)
        {
            // Ignore, if no icon no icon
        }
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup viewGroup)
    {
        View view = super.newView(context, cursor, viewGroup);
        ChatViewHolder holder = new ChatViewHolder(this);

        holder.userImage = (ImageView)view.findViewById(R.id.imgChatUser);
        holder.kletsImage = (ImageView)view.findViewById(R.id.imgChatKlets);
        holder.messageText = (TextView)view.findViewById(R.id.txtChatMessage);
        holder.timeText = (TextView)view.findViewById(R.id.txtChatTime);

        view.setTag(holder);
        
        // Both images are the same for every row, so they are set once per created view rather
        // than on each bind.
        this.avatarLoader.loadPicture(holder.userImage);
        if(null != newIcon)
        {
            holder.kletsImage.setImageBitmap(newIcon);
        }
        
        return view;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        final long source = cursor.getLong(1);
        final String messageString = cursor.getString(2);
        final long timeMillis = cursor.getLong(3);        
        // The tag is always the holder stored in newView, because the adapter inflates every row
        // view through newView.
        final ChatViewHolder holder = (ChatViewHolder)view.getTag();
        
        final ImageView kletsImage = holder.kletsImage;
        final ImageView userImage = holder.userImage;
        final TextView messageText = holder.messageText;
        final TextView timeText = holder.timeText;
        
        // Source 0 marks messages written by the app itself
        if(0L == source)
        {
            kletsImage.setVisibility(View.VISIBLE);
            userImage.setVisibility(View.GONE);
        }
        else
        {
            userImage.setVisibility(View.VISIBLE);
            kletsImage.setVisibility(View.GONE);
        }
        
        // log_text is stored as HTML. It is rendered to styled text, then trimmed before display.
        messageText.setText(VoiceTextUtils.trimSequence(Html.fromHtml(messageString)));
        // Forces a new measure, since a recycled row may be getting text of a very different
        // length.
        messageText.requestLayout();
        // The time is shown relative to now, with hour-based resolution passed to DateUtils and no
        // extra format flags.
        timeText.setText(DateUtils.getRelativeDateTimeString(context, timeMillis, 0L, DateUtils.HOUR_IN_MILLIS, 0));
    }
}

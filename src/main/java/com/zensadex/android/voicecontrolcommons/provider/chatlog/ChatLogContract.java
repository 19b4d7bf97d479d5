package com.zensadex.android.voicecontrolcommons.provider.chatlog;

import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zensadex.android.voicecontrol.R;

/**
 * The chat log of a voice session: one row per line, log_source 1 for the user and 0 for the app.
 */
public final class ChatLogContract implements BaseColumns {

    public static Uri getContentUri(final Context context) {
        return Uri.parse("content://"
                + context.getString(R.string.chat_log_provider_authorities) + "/log");
    }

}
